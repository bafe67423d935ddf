package cn.zaltevel.social.room.model;

import java.io.Serializable;

// 直播间停止发流消息
public class RoomUnpublishMessageModel implements Serializable {
}
