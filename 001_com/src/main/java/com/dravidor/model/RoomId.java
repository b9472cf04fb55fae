/*
 * Holds a chat room id, empty by default.
 */
package com.dravidor.model;

import java.io.Serializable;

public class RoomId implements Serializable {

    public String chatroomid = "";
}
