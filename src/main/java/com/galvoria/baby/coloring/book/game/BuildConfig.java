package com.galvoria.baby.coloring.book.game;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
