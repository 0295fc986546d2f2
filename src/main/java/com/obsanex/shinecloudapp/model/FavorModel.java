package com.obsanex.shinecloudapp.model;

/**
 * 模型收藏夹列表项
 */
public class FavorModel {
}
