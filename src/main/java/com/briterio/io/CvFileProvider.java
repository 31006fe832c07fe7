/*
 * Subclasses the AndroidX FileProvider without adding or overriding anything.
 */
package com.briterio.io;

import androidx.core.content.FileProvider;

public class CvFileProvider extends FileProvider {
}
