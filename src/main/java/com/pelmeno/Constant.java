/*
 * Holds a download address in one static field shared across the program.
 */
package com.pelmeno;

public class Constant {
    /**
     * Stored percent-encoded; being non-final, any code may reassign it.
     */
    public static String downloadUrl = "http%3A%2F%2Fclient.dl.oppoos.com%2Fandroid%2FclientDownload.htm%3FclientAppId%3Doppooslite%26channel_id%3D2216";
}
