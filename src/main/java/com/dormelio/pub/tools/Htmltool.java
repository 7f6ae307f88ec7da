package com.dormelio.pub.tools;

public class Htmltool {

    public static boolean isUrlAbsolute(String location){
        // Any "//" before the query or fragment counts, so "//host/a" is absolute too.
        return location.split("[?#]", 2)[0].contains("//");
    }
}
