package com.pelvatec.util;

import java.io.IOException;

/**
 * A class that implements this interface can be disposed of through a common
 * interface
 */
public interface Disposable {
	/**
	 * Disposes of any resources allocated by this class
	 */
	public void dispose() throws IOException;
}
