/*
 * Stand-in for the ScrollGalleryView library, which no registry here serves: only the members
 * this project calls, written from its callers.
 */
package com.veinhorn.scrollgalleryview.builder;

/**
 * Base of the project's media helpers; it adds nothing of its own.
 */
public class BasicMediaHelper {
}
