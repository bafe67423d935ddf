/*
 * Empty Serializable class that declares no fields or methods of its own.
 */
package cn.zaltevel.social.room.model;

import java.io.Serializable;

public class RoomRefusePkMessageModel implements Serializable {

}
