/*
 * Fixed-size byte array with a public read cursor: put copies bytes in at position without moving
 * it, and getByte or getShort read unsigned values and advance it.
 */
package com.akamai.media.decoder;

public class ExtractorByteBuffer {
	
	private byte[] _data;
	public int position;
	public int size;
	
	public ExtractorByteBuffer(int size) {
		this.size = size;
		_data = new byte[size];
	}
	
	public byte[] getData() {
		return _data;
	}
	
	public void put(byte[] data, int offset, int length) {
		System.arraycopy(data, offset, this._data, position, length);
	}
	
	public int getByte() {
		int iRes = (_data[position] & 0xff);
		position += 1;
		
		return iRes;
	}
	
	public int getShort() {
		// Big-endian, so bytes 0x01 0x02 give 258.
		int iRes = ((_data[position] & 0xff) << 8) | ((_data[position + 1]) & 0xff);
		position += 2;
		
		return iRes;
	}
	
	public void clear() {
		position = 0;
	}
}
