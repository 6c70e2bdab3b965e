// Stand-in for com.github.barteksc.pdfviewer.util.FitPolicy (AndroidPdfViewer, a fork served by no registry here).
// WIDTH: each page is scaled so its width fills the view.
package com.github.barteksc.pdfviewer.util;

/**
 * Only WIDTH exists here; the library also offers HEIGHT and BOTH.
 */
public enum FitPolicy {
    WIDTH
}
