/*
 * Stand-in for the renderer's map library (libmMap), which is not rebuilt here. com.zenvatix.MCD
 * loads it before libMCD and calls nothing in it, so it is empty.
 */
