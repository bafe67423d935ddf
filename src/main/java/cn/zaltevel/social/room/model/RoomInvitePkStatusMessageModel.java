/*
 * Empty Serializable class that declares no fields, so only its type is carried.
 */
package cn.zaltevel.social.room.model;

import java.io.Serializable;

public class RoomInvitePkStatusMessageModel implements Serializable {

}
