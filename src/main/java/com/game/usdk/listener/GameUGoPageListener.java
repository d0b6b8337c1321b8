package com.game.usdk.listener;

/**
 * 跳转页面（论坛、游戏中心）的回调，渠道不回调任何成员
 */
public interface GameUGoPageListener {
}
