/*
 * Holds a public point as two 32-byte coordinates and converts it to and from a 64-byte x-then-y
 * buffer; extra input bytes are ignored.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

public class EccPoint {

	//密钥位数
	private static final int ECC_REF_MAX_BITS = 256;

	private static final int ECC_REF_MAX_LEN = (ECC_REF_MAX_BITS+7)/8;

	private byte[] x ;
	private byte[] y ;
	
	EccPoint(){
	}

	/**
	 * 通过64bytes构造一个EccPoint
	 * 
	 * @param res 64 bytes 
	 * @throws Exception 数据长度不足时
	 */
	EccPoint(byte[] res) throws Exception{

		if(res.length < 64) throw new Exception("EccPoint data length too small");

		byte[] puk_x = new byte[32];
		byte[] puk_y = new byte[32];

		System.arraycopy(res, 0, puk_x, 0, puk_x.length);
		System.arraycopy(res, 32, puk_y, 0, puk_y.length);

		setX(puk_x);
		setY(puk_y);
	}
	
	/**
	 * x + y
	 * @return 64 bytes
	 */
	public byte[] toByte(){
		byte[] res = new byte[64];

		// Both x and y must be set and hold at least 32 bytes each, or arraycopy throws.
		System.arraycopy(x, 0, res,0, ECC_REF_MAX_LEN);

		System.arraycopy(y, 0, res, ECC_REF_MAX_LEN, ECC_REF_MAX_LEN);

		return res;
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
