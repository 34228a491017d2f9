/*
 * Fixed endpoint addresses for submitting feeling data and reports, kept as shared constants.
 */
package com.renvanix.sunnycomb.camera;

public class ReportInputStaticValues {

    public final static String ADJECTIVE_UPLOAD_API = "http://g.example/app/api_feeling_submit.cgi";
    public final static String REPORT_UPLOAD_API = "http://g.example/app/api_repo_submit.cgi";
}
