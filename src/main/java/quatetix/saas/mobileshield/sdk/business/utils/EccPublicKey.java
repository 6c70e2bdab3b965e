/*
 * Holds an EC public key as a bit count plus X and Y coordinates, and converts it to and from a
 * fixed 68-byte layout. The layout is 4 bytes of bits (read and written through
 * BusinessLocalPublicUtils), then 32 bytes of X, then 32 bytes of Y.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

/*
 * ECC 公钥数据结构
 */ 
public class EccPublicKey { 
	public static final int ECC_REF_MAX_BITS = 256;
	/**
	 * (256 + 7) / 8 = 32 bytes per coordinate, so a serialized key is 4 + 32 + 32 = 68 bytes.
	 */
	public static final int ECC_REF_MAX_LEN = ((ECC_REF_MAX_BITS + 7) / 8); 
	private int bits; 
	private byte[] x;  
	private byte[] y;

	EccPublicKey() {
	}

	/**
	 * Input shorter than 68 bytes throws. Bytes past offset 68 are ignored, and X and Y are fresh
	 * copies rather than views of the input.
	 */
	EccPublicKey(byte[] bytes) throws Exception {
		if(bytes.length<(4+ECC_REF_MAX_LEN+ECC_REF_MAX_LEN)) {
			throw new Exception("EccPublicKey data length too small");
		}
		byte[] InttBytes = new byte[4];
		byte[] xx = new byte[ECC_REF_MAX_LEN];
		byte[] yy = new byte[ECC_REF_MAX_LEN];
		System.arraycopy(bytes,0,InttBytes,0,4);
		System.arraycopy(bytes,4,xx,0,ECC_REF_MAX_LEN);
		System.arraycopy(bytes,4+ECC_REF_MAX_LEN,yy,0,ECC_REF_MAX_LEN);
		setBits(BusinessLocalPublicUtils.byteToInt(InttBytes));
		this.setX(xx);
		this.setY(yy);
	}

	/**
	 * X and Y must each hold at least 32 bytes or arraycopy throws; only their first 32 bytes are
	 * written.
	 */
	public byte[] toByte() {
		byte[] bytes = new byte[4+ECC_REF_MAX_LEN+ECC_REF_MAX_LEN];
		byte[] InttBytes = BusinessLocalPublicUtils.intToBytes(this.getBits());
		System.arraycopy(InttBytes,0,bytes,0,4);
		byte[] xx = x;
		byte[] yy = y;
		System.arraycopy(xx,0,bytes,4,ECC_REF_MAX_LEN);
		System.arraycopy(yy,0,bytes,4+ECC_REF_MAX_LEN,ECC_REF_MAX_LEN);
		return bytes;
	}

	public int getBits() {
		return bits;
	}

	public void setBits(int bits) {
		this.bits = bits;
	}

	public byte[] getX() {
		return x;
	}

	public void setX(byte[] x) {
		this.x = x;
	}

	public byte[] getY() {
		return y;
	}

	public void setY(byte[] y) {
		this.y = y;
	}

}
