package com.qualator.share.channel;

/**
 * 复制链接和保存分享图，同 com.qualator.share.link.CopyLinkShare。
 */
public class CopyLinkShare extends com.qualator.share.link.CopyLinkShare {
}
