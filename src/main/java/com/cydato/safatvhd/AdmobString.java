/*
 * Holds shared remote addresses as static strings; update feeds the app update checks and
 * StreamPlaying_all_page feeds DirekLinkV's ad-ID request.
 */
package com.cydato.safatvhd;

public class AdmobString {
    public static String update = "https://files.example/update.xml";
    public static String TestID = "https://files.example/test-id";
    public static String MainStream = "https://json.example/bins/main-stream";
    public static String StreamPlaying_all_page = "https://json.example/bins/stream-playing";
}
