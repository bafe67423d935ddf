package cn.zaltevel.social.room.model;

import java.io.Serializable;

// 用户退出直播间
public class RoomExitMessageModel implements Serializable {
}
