package com.meltalia.integral.mymodule.app2.model;

/**
 * The points mall's row under its other name; it is bean.DataHolder.
 */
public class DataHolder extends com.meltalia.integral.mymodule.app2.bean.DataHolder {
}
