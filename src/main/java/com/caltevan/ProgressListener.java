/*
 * Progress values are fractions of 1.0, and onFinished carries whether the run succeeded.
 */
package com.caltevan;

/**
 * Receives BstAlgo's progress (0.1, 0.5, 0.75, 1.0) and the end of a run.
 */
public interface ProgressListener {
    void onProgress(float progress);

    void onFinished(boolean success);
}
