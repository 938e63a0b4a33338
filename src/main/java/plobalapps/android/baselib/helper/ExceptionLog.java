/*
 * Adds nothing to ErrorReportTask: the constructor passes the context, error, both tags and the
 * screen name on unchanged, like ErrorReporter.
 */
package plobalapps.android.baselib.helper;

import android.content.Context;

import plobalapps.android.baselib.utils.ErrorReportTask;

/** ErrorReportTask under the name some screens use. */
public class ExceptionLog extends ErrorReportTask {
    public ExceptionLog(Context context, Throwable error, String primaryTag, String secondaryTag, String screen) {
        super(context, error, primaryTag, secondaryTag, screen);
    }
}
