/*
 * An empty entry point: main ignores its arguments and does nothing.
 */
package com.example.android.trivialdrivesample.util;

public class Snippet {
    public static void main(String[] args) {
    }
}
