/*
 * Adds nothing to ErrorReportTask: the constructor hands the context, error, both tags and the
 * screen name to it unchanged.
 */
package plobalapps.android.baselib.b;

import android.content.Context;

import plobalapps.android.baselib.utils.ErrorReportTask;

/** ErrorReportTask under the name some screens use. */
public class ErrorReporter extends ErrorReportTask {
    public ErrorReporter(Context context, Throwable error, String primaryTag, String secondaryTag, String screen) {
        super(context, error, primaryTag, secondaryTag, screen);
    }
}
