package com.galdarix.uhome.control.base.json;

/**
 * 操作命令的参数，名称-值对
 */
public class OperArgs extends Attr {
}
