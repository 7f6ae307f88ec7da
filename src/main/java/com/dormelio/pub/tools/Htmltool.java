package com.dormelio.pub.tools;

public class Htmltool {

    public static boolean isUrlAbsolute(String location){
        // Any "//" anywhere counts, so "//host/a" is absolute too.
        return location.contains("//");
    }
}
