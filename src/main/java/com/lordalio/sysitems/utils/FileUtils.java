/*
 * Removes a directory tree through Files.walkFileTree, which visits every file before it calls
 * postVisitDirectory on that file's folder. So each folder is deleted only once it is empty, and
 * the given folder goes last.
 */
package com.lordalio.sysitems.utils;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public class FileUtils {

	/**
	 * Deletes the folder with everything below it: files first, then each folder once emptied.
	 */
	public static void deleteFolderAndItsContent(final Path folder) throws IOException {
		Files.walkFileTree(folder, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
				// exc is set when this folder's entries could not be listed. Rethrowing it stops
				// the walk, and whatever was already deleted stays gone.
				if (exc != null) {
					throw exc;
				}
				Files.delete(dir);
				return FileVisitResult.CONTINUE;
			}
		});
	}
}
