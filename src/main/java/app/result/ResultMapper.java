/*
 * Converts native photo-processing failures into ErrorInfo values for the Dart side. fromCode maps
 * a BstAlgo return code to a stable error name and keeps the raw number in details. fromThrowable
 * passes a PluginException's own ErrorInfo through unchanged. It classifies every other exception
 * as either a bad argument or an internal error.
 */
package app.result;

import com.caltevan.BstAlgo;
import model.ErrorInfo;
import plugin.PluginException;

import java.io.FileNotFoundException;
import java.util.Collections;

/** Turns BstAlgo's return codes and thrown errors into the errors the Dart side receives. */
public final class ResultMapper {
    private ResultMapper() {}

    /** Stage "photo"; details carry the raw code as rawCode. */
    public static ErrorInfo fromCode(int code) {
        String name;
        // Case labels must be distinct compile-time constants of BstAlgo. Six metadata codes share
        // metadata_invalid, and any code not listed falls to processing_failed, so a native code
        // needs its own case here to get its own name.
        switch (code) {
            case BstAlgo.ALGO_LDC_INIT_ERR: name = "ldc_init_failed"; break;
            case BstAlgo.ALGO_ZOOMSR_INIT_ERR: name = "zoomsr_init_failed"; break;
            case BstAlgo.ALGO_PFR_INIT_ERR: name = "pfr_init_failed"; break;
            case BstAlgo.ALGO_DSLR_INIT_ERR: name = "dslr_init_failed"; break;
            case BstAlgo.ALGO_LDC_UINIT_ERR: name = "ldc_uninit_failed"; break;
            case BstAlgo.ALGO_ZOOMSR_UINIT_ERR: name = "zoomsr_uninit_failed"; break;
            case BstAlgo.ALGO_PFR_UINIT_ERR: name = "pfr_uninit_failed"; break;
            case BstAlgo.ALGO_DSLR_UINIT_ERR: name = "dslr_uninit_failed"; break;
            case BstAlgo.ALGO_LDC_PROCESS_ERR: name = "ldc_process_failed"; break;
            case BstAlgo.ALGO_ZOOMSR_PROCESS_ERR: name = "zoomsr_process_failed"; break;
            case BstAlgo.ALGO_PFR_PROCESS_ERR: name = "pfr_process_failed"; break;
            case BstAlgo.ALGO_DSLR_PROCESS_ERR: name = "dslr_process_failed"; break;
            case BstAlgo.ALGO_BIN_OPEN_FAIL: name = "metadata_open_failed"; break;
            case BstAlgo.ALGO_BIN_FORMAT_FAIL:
            case BstAlgo.ALGO_BIN_DATA_TF_FAIL:
            case BstAlgo.ALGO_BIN_DATA_EN_FAIL:
            case BstAlgo.ALGO_BIN_DATA_HDR_EV_FAIL:
            case BstAlgo.ALGO_BIN_DATA_MFNR_EN_FAIL:
            case BstAlgo.ALGO_BIN_DATA_EV_FAIL: name = "metadata_invalid"; break;
            case BstAlgo.ALGO_INPUT_DATA_FAIL: name = "input_invalid"; break;
            case BstAlgo.ALGO_EXTRA_FILE_NOT_EXIST: name = "extra_file_missing"; break;
            case BstAlgo.ALGO_EXTRA_FILE_ERR: name = "extra_file_invalid"; break;
            case BstAlgo.ALGO_INSTANCE_PROCESSING: name = "sdk_busy"; break;
            case BstAlgo.ALGO_FILE_SAVE_ERR: name = "save_failed"; break;
            default: name = "processing_failed";
        }
        // The message always repeats the number, so two codes that share a name can still be told
        // apart in logs and through the rawCode entry in details.
        return new ErrorInfo(name, "BST SDK photo processing failed with code " + code + ".", "photo",
                Collections.singletonMap("rawCode", code));
    }

    public static ErrorInfo fromThrowable(Throwable error) {
        // A PluginException already carries the ErrorInfo to send, its stage included, so that
        // ErrorInfo is returned rather than rewrapped.
        if (error instanceof PluginException) {
            return ((PluginException) error).error;
        }
        // error must be non-null: a null skips both instanceof checks and throws
        // NullPointerException at getClass.
        Object details = Collections.singletonMap("exception", error.getClass().getName());
        // ArgsParser's failures land here. For example, "gesturePath is required." becomes
        // invalid_argument with that message, and NumberFormatException does the same as a
        // subclass. A null message falls back to toString.
        if (error instanceof IllegalArgumentException || error instanceof FileNotFoundException) {
            return new ErrorInfo("invalid_argument", error.getMessage() != null ? error.getMessage() : error.toString(), "photo", details);
        }
        return new ErrorInfo("internal_error", String.valueOf(error), "photo", details);
    }
}
