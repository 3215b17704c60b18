package com.valnefen.dashixiong.model;

/** Placeholder bean (no members are used). */
public class MyReleaseBean {
}
