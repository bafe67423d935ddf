package cn.zaltevel.social.room.model;

import java.io.Serializable;

// 结束pk消息
public class RoomStopPkMessageModel implements Serializable {
}
