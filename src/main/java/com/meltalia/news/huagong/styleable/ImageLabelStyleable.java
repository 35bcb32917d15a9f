package com.meltalia.news.huagong.styleable;

/**
 * 与 com.meltalia.news.huagong.res.ImageLabelStyleable 是同一个属性表（ImageLabelView 从这个包引用）。
 */
public class ImageLabelStyleable extends com.meltalia.news.huagong.res.ImageLabelStyleable {
}
