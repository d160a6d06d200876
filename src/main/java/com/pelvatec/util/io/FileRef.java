package com.pelvatec.util.io;

import com.pelvatec.util.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * FileRef references a temporary file for disposal (deletion).
 *
 */
public class FileRef implements Disposable {
	private static final Log log = LogFactory.getLog(FileRef.class);
	
	public static interface Listener extends EventListener {
		/**
		 * beforeDispose is called before the fileRef.file is/was deleted.
		 * @param fileRef the reference being disposed
		 */
		public void beforeDispose(FileRef fileRef) throws Exception;
	}
	
	/**
	 * The file managed by this instance to be deleted when dispose is called.
	 */
	public final File file;
	
	/**
	 * Keeps insertion order and ignores duplicates.
	 */
	public final Set<Listener> listeners = Collections.synchronizedSet(new LinkedHashSet<Listener>());
	
	private boolean isDisposed = false;
	
	public FileRef(File file) {
		this.file = file;
	}
	
	/**
	 * Delete the internal file.
	 */
	@Override
	public void dispose() throws IOException {
		// Set before the listeners run, so a re-entrant dispose from a listener or from finalize
		// does nothing.
		if (!isDisposed) {
			isDisposed = true;
			// Iterates a copy so listeners may add or remove themselves.
			for (Listener listener : new ArrayList<Listener>(listeners)) {
				try {
					listener.beforeDispose(this);
				} catch (Exception e) {
					// A failing listener is logged and deletion still goes ahead.
					log.warn("Untrapped exception in FileRef event listener, caught before disposal.", e);
				}
			}
			// Deletes regular files only; a directory or missing path is left alone. A failed
			// delete is retried at JVM exit.
			if (file.isFile() && !file.delete()) {
				file.deleteOnExit();
			}
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			// Deletes the file if dispose was never called.
			dispose();
		} finally {
			super.finalize();
		}
 	}
}
