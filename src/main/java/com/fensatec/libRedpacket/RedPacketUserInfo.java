package com.fensatec.libRedpacket;

/**
 * The signed-in user's part of the red packet activity; amounts are in fen.
 */
public class RedPacketUserInfo {
    public boolean isBindWx = false;
    /**
     * redPacket is the balance and cashOut the amount withdrawn, both in fen.
     */
    public long redPacket = 0L;
    public long cashOut = 0L;
}
