/*
 * Encodes bytes written to it as Base64 text and passes that text to another stream. Each call to
 * write packs one byte into a 24-bit buffer. When three bytes are in the buffer, or when close is
 * called, flushBlock turns the buffer into four characters, inserting CRLF line breaks along the
 * way. Close must be called so that a final one- or two-byte group is written out with padding.
 */
package codec.base64;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 输出流
 * Base64编码每6个bit成为一组，所以3个byte(24个bit)之间就可以编码成4个base64的字符(每6个bit对应一个字符)
 *
 */
public class Base64OutputStream extends OutputStream {
	/** 写入编码结果的底层输出流 */
	private OutputStream out = null;
	/** 缓冲区 上限是三个字节(24个bit),最多编码成4个字符(每6个bit成为一个字符) */
	private int buffer = 0;
	/** 缓冲区有效值 */
	private int bufferCount = 0;
	/** 当前行已写入的字符数 */
	private int lineCount = 0;
	/** 设置一行byte数,默认76个byte */
	private int lineLength = 0;

	
	/**
	 *  @param out Base64编码流
	 *  @description 默认行宽是76个byte, 即一行76个byte
	 */
	public Base64OutputStream(OutputStream out) {
		this(out, 76);
	}
	
	
	/**
	 * 构造函数
	 * @param out Base64编码流
	 * @param lineLength 行编码大小
	 */
	public Base64OutputStream(OutputStream out, int lineLength) {
		this.out = out;
		this.lineLength = lineLength;
	}
	/**
	 * 开始编码
	 * @throws IOException 
	 * @description 如果缓冲区有数据, 必须进行编码处理
	 */
	protected void flushBlock() throws IOException {
			
			if (bufferCount > 0) {
				// The break goes before the next block rather than after a full one, so the text
				// never ends with a trailing CRLF.
				if (lineLength > 0 && lineCount == lineLength) {
					out.write("\r\n".getBytes());
					lineCount = 0;
				}
				
				// Shifting left by 8 puts buffer bit 23 at bit 31, and the unsigned shift right by
				// 26 keeps the top six bits, which are bits 23 to 18. The lines below take bits
				// 17–12, 11–6 and 5–0 the same way.
				char c1 = Base64Table.CHARS.charAt((buffer << 8) >>> 26);
				char c2 = Base64Table.CHARS.charAt((buffer << 14) >>> 26);
				// A single buffered byte gives two characters and two PAD characters, and two
				// bytes give three characters and one PAD.
				char c3 = (bufferCount < 2) ? Base64Table.PAD : Base64Table.CHARS.charAt((buffer << 20) >>> 26);
				char c4 = (bufferCount < 3) ? Base64Table.PAD : Base64Table.CHARS.charAt((buffer << 26) >>> 26);
				
				out.write(c1);
				out.write(c2);
				out.write(c3);
				out.write(c4);
				
				lineCount += 4;
				bufferCount = 0;
				buffer = 0;
			}
	}
	
	/**
	 * 重载OutputStream的close方法, 关闭前写出缓冲区中剩余的数据
	 */
	@Override
	public void close() throws IOException {
		flushBlock();
		out.close();
	}

	/**
	 * 把字节放入缓冲区, 满三个字节后编码成base64字符写入到输出流中去
	 */
	@Override
	public void write(int b) throws IOException {
		// Byte 0 goes to bits 16–23, byte 1 to bits 8–15 and byte 2 to bits 0–7; for example,
		// bytes 0x4D 0x61 give 0x4D6100.
		buffer |=  ((b & 0xff) << (16 - (bufferCount * 8)));
		bufferCount += 1;
		if (bufferCount == 3)
			flushBlock();
	}
}
