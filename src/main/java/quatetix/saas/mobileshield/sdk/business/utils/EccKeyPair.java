/*
 * Holds an ECC key pair as a bit count, private value d and public coordinates x and y of 32 bytes
 * each, and converts it to and from a 100-byte buffer laid out as [4-byte little-endian
 * bits][d][x][y]. getPublicKey and getEccPoint pass the same x and y array references on to new
 * objects.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

public class EccKeyPair {

	//密钥位数
	public static final int ECC_REF_MAX_BITS = 256;

	private static final int ECC_REF_MAX_LEN = (ECC_REF_MAX_BITS+7)/8; 


	private int bits ;
	private byte[] d ;//pri key
	private byte[] x ;
	private byte[] y ;
	
	EccKeyPair(){
	}

	/**
	 * 通过100bytes构造一个EccKeyPair
	 * 
	 * @param res 100 bytes 
	 * @throws Exception 数据长度不足时
	 */
	EccKeyPair(byte[] res) throws Exception{

		// Only the first 100 bytes are read; extra bytes are ignored.
		if(res.length < 100 ) throw new Exception("EccKeyPair data length too small");

		byte[] bit = new byte[4];
		byte[] pri = new byte[ECC_REF_MAX_LEN];
		byte[] puk_x = new byte[ECC_REF_MAX_LEN];
		byte[] puk_y = new byte[ECC_REF_MAX_LEN];

		System.arraycopy(res, 0, bit, 0, bit.length);
		System.arraycopy(res, bit.length, pri, 0, pri.length);
		System.arraycopy(res, bit.length+pri.length, puk_x, 0, puk_x.length);
		System.arraycopy(res, bit.length+pri.length+puk_x.length, puk_y, 0, puk_y.length);

		setBits(BusinessLocalPublicUtils.byteToInt(bit));
		setD(pri);
		setX(puk_x);
		setY(puk_y);
	}
	
	/**
	 * bits + d + x + y
	 * @return 100 bytes
	 */
	public byte[] toByte(){
		byte[] res = new byte[100];
		
		byte[] bit = BusinessLocalPublicUtils.intToBytes(bits);

		System.arraycopy(bit, 0, res,0, bit.length);

		// d, x and y must each hold at least 32 bytes; after the no-argument constructor they are
		// null and this throws NullPointerException. Fields land at offsets 4, 36 and 68.
		System.arraycopy(d, 0, res, bit.length, ECC_REF_MAX_LEN);
		System.arraycopy(x, 0, res, bit.length+ECC_REF_MAX_LEN, ECC_REF_MAX_LEN);
		System.arraycopy(y, 0, res, bit.length+ECC_REF_MAX_LEN*2, ECC_REF_MAX_LEN);

		return res;
	}
	
	public EccPublicKey getPublicKey(){
		EccPublicKey puk = new EccPublicKey();
		puk.setBits(this.bits);
		puk.setX(this.x);
		puk.setY(this.y);
		
		return puk;
	}
	
	public EccPoint getEccPoint(){
		EccPoint point = new EccPoint();
		point.setX(this.x);
		point.setY(this.y);
		
		return point;
	}
	
	
	public int getBits() {
		return bits;
	}
	public void setBits(int bits) {
		this.bits = bits;
	}
	public byte[] getD() {
		return d;
	}
	public void setD(byte[] d) {
		this.d = d;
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
