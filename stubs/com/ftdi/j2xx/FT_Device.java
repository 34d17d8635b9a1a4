/*
 * Stand-in for an FTDI device opened through the D2xx driver: a loopback, where what is written
 * waits in its queue until read. It keeps the settings it was given and whether it is open.
 */
package com.ftdi.j2xx;

import java.util.ArrayDeque;

public class FT_Device {
    public boolean open, rts;
    public byte bitMode, dataBits, stopBits, parity;
    public short flowControl;
    public int baudRate;
    final D2xxManager.FtDeviceInfoListNode info = new D2xxManager.FtDeviceInfoListNode();
    final ArrayDeque<Byte> queue = new ArrayDeque<>();

    public FT_Device(int type) {
        info.type = type;
    }

    public boolean isOpen() {
        return open;
    }

    public D2xxManager.FtDeviceInfoListNode getDeviceInfo() {
        return info;
    }

    public void resetDevice() {
        queue.clear();
    }

    public void close() {
        open = false;
    }

    /**
     * The mask is ignored here, while FTDI's driver applies it to choose pins.
     */
    public void setBitMode(byte mask, byte mode) {
        bitMode = mode;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public void setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
    }

    public void setFlowControl(short flowControl, byte xon, byte xoff) {
        this.flowControl = flowControl;
    }

    public void setRts() {
        rts = true;
    }

    public void clrRts() {
        rts = false;
    }

    public int write(byte[] data, int length, boolean returnImmediately) {
        for (int i = 0; i < length; i++) {
            queue.add(data[i]);
        }
        return length;
    }

    /**
     * This returns at once with what is queued, while FTDI's read waits up to its timeout for the
     * requested length.
     */
    public int read(byte[] data, int length) {
        int n = Math.min(length, queue.size());
        for (int i = 0; i < n; i++) {
            data[i] = queue.poll();
        }
        return n;
    }

    public int getQueueStatus() {
        return queue.size();
    }
}
