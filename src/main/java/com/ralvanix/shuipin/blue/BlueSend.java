/*
 * Builds 12-byte command packets and sends them either at once through OrderUtils or through a
 * timed queue handed to Bun. get packs five 0/1 flags into one byte and scrambles it with a random
 * byte. It then lays out a fixed nine-byte head, the scrambled byte, the random byte and their
 * sum. sendIn appends packets to dataList, and the thread started by autoSend works through that
 * list one head at a time. remov empties the list and sets stopBo, and sendIn clears it again.
 */
package com.ralvanix.shuipin.blue;

import com.ralvanix.dpwork.util.Lag;
import com.ralvanix.shuipin.util.OrderUtils;
import com.telvotor.blue.Bun;
import com.telvotor.bluedata.BlueSendData;

import java.util.ArrayList;

public class BlueSend {

    private volatile static byte []BleData = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

    public static byte []yinDaoMa = {(byte) 0xAA,(byte) 0xAA,(byte) 0xAA};
    public static byte []macMa = {(byte) 0xC0,(byte) 0xC1,(byte) 0xC2,(byte) 0xC3};
    public static byte []localMacAddress = new byte[6]; //本机mac地址存储

    private static byte[]whitening_reg = new byte[8];
    private static byte haveDuan = 37;

    /**
     * Parses the 8 characters as unsigned binary and subtracts 256 when the top bit is 1, e.g.
     * "10000001" → 129 − 256 = −127. Null input, a length other than 8 or a non-binary character
     * throws. A first character other than 0 or 1 returns 0 without parsing.
     */
    public static byte bitStringToByte(String in) {
        if (in == null) {
            throw new RuntimeException("when bit string convert to byte, Object can not be null!");
        }
        if (8 != in.length()) {
            throw new RuntimeException("bit string'length must be 8");
        }
        try {
            if (in.charAt(0)=='0'){
                return (byte)Integer.parseInt(in, 2);
            }else if(in.charAt(0)=='1'){
                return (byte) (Integer.parseInt(in,2)-256);
            }
        } catch (NumberFormatException e) {
            throw new RuntimeException("bit string convert to byte failed, byte String must only include 0 and 1!");
        }
        return 0;
    }

    /**
     * Writes two lowercase hex digits per byte, padding values under 16 with a 0, e.g. {10, −1} →
     * "0aff". Null or empty input gives null, not "".
     */
    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Emits the most significant bit first. Each shift is masked to one bit, so the sign extension
     * of a negative byte never shows, e.g. −127 → "10000001".
     */
    public static String byteToBitString(byte mByte) {
        String bitString = "";
        bitString += ((mByte >> 7) & 0x1) + "";
        bitString += ((mByte >> 6) & 0x1) + "";
        bitString += ((mByte >> 5) & 0x1) + "";
        bitString += ((mByte >> 4) & 0x1) + "";
        bitString += ((mByte >> 3) & 0x1) + "";
        bitString += ((mByte >> 2) & 0x1) + "";
        bitString += ((mByte >> 1) & 0x1) + "";
        bitString += ((mByte >> 0) & 0x1) + "";
        return bitString;
    }

    private static void whitening_init(byte data){  //shift register := ( r0 = 1, r1, r2, r3, r4, r5, r6)  register init
        whitening_reg[0] = 1;
        byte i =1;
        while(i<7){
            whitening_reg[i] = (byte) ((data >> (6-i)) & 0x01);
            i++;
        }
    }

    private static byte whitening_output(){  //whitening
        byte ret = (byte)(whitening_reg[3]^whitening_reg[6]);

        whitening_reg[3] = whitening_reg[2];
        whitening_reg[2] = whitening_reg[1];
        whitening_reg[1] = whitening_reg[0];
        whitening_reg[0] = whitening_reg[6];
        whitening_reg[6] = whitening_reg[5];
        whitening_reg[5] = whitening_reg[4];
        whitening_reg[4] = ret;

        return whitening_reg[0];

    }

    private static void whitening_decode(byte[]data ,byte len){

        byte i=0;
        while(i<len){
            byte ret = 0;
            byte k=0;

            while(k<8){
                ret+=(byte)((byte)((data[i]>>k )&0x01 ^  whitening_output())<<k);
                k++;
            }
            data[i] = ret;
            i++;
        }
    }

    /**
     * Pending packets, head first. They are changed only under the BlueSend.class lock, which the
     * synchronized static methods also hold.
     */
    private static volatile ArrayList<DataSend> dataList = new ArrayList<>();
    /**
     * Set to 1 by remov so the autoSend loop idles, and set back to 0 by sendIn.
     */
    private static volatile int stopBo = 0;
    private static volatile long lasTime = 0L;

    /**
     * Joins the five values as decimal text after "000", so each must be 0 or 1; any other value
     * makes the string non-binary or longer than 8, and then bitStringToByte throws. Example:
     * (1,0,0,1,0) → "00010010" = 18.
     */
    public static byte param2bytes(byte out,byte add,byte min,byte level_v,byte level_h){
        String bits = "000"+out+add+min+level_v+level_h;
        return bitStringToByte(bits);
    }

    /**
     * Needs at least five args, in param2bytes order; with fewer it throws at the log line.
     */
    public static byte[] get(byte ...args){

        byte [] out = new byte[12];
        out[0] = (byte) 0xD1;
        out[1] = (byte) 0xDC;
        out[2] = (byte) 0xA8;
        out[3] = (byte) 0x93;
        out[4] = 0x56;
        out[5] = (byte) 0xDA;
        out[6] = 0x67;
        out[7] = (byte) 0xC2;
        out[8] = (byte) 0xB4;

        Lag.i("状态: out - "+args[0]+"加 -"+args[1]+"- 减 -"+args[2]+"- V -"+args[3]+"- H -"+args[4]);
        int snowRan = (int) (Math.random()*255);

        byte bian = param2bytes(args[0],args[1],args[2],args[3],args[4]);

        //加密
        Lag.i("算法 加密数:"+bian);
        Lag.i("算法 随机数:"+snowRan);
        out[9] = (byte) jiaMi(bian,snowRan);



        Lag.i("算法 结果:"+out[9]);
        // The & 0xFF turns the signed byte back into 0–255, so the round trip returns bian. For
        // example, with bian 18 and snowRan 100: 18+163=181, 181^50=135, stored as byte −121; then
        // jieMi(135,100) = 135^50 − 163 = 18.
        Lag.i("算法 解密结果:"+(byte)jieMi(out[9] & 0xFF,snowRan));

        out[10] = (byte) snowRan;
        // The sum wraps modulo 256: in the example, −121 + 100 = −21, which is 135 + 100 = 235 =
        // 0xEB.
        out[11] = (byte) (out[9] + out[10]);

        return out;
    }


    /**
     * Adds 0xA3 and then XORs with half the random value. jieMi undoes this in reverse order: XOR
     * with the same half, then subtract 0xA3.
     */
    public static int jiaMi(int s,int snowRan){
        int s1 = s+(0xa3);
        int half = snowRan >> 1;
        int s2 = s1 ^ half;
        Lag.i( s + "+0xa3="+s1+" rand>>1="+half+" ^="+s2);
        return s2;
    }

    public static int jieMi(int s,int snowRan){

        int s1 = snowRan >> 1;
        int s2 = s ^ s1;
        int s3 = s2 - 0xa3;
        Lag.i("rand>>1="+s1+" ^"+s1+"="+s2+" -0xa3="+s3);
        return s3;
    }


    /**
     * send goes through sendOrder, a 100 ms advertisement; sendNa goes through sendOrder2, which
     * lasts until the next sendNa replaces it. Errors, including bad args, are printed and
     * swallowed.
     */
    public static void send(byte ...args){
        try {
            byte[] by = get(args);
            OrderUtils.getInstance().sendOrder(by);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void sendNa(byte ...args){
        try {
            byte[] by = get(args);
            OrderUtils.getInstance().sendOrder2(by);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Drops the packet when five or more are queued, or when at least two are queued and the last
     * one has the same isDown. With exactly one queued, a repeat is still added.
     */
    public static synchronized void sendIn(int isDown,byte ...args){
        if(dataList.size()>4){
            return;
        }
        if(dataList.size()>1&&dataList.get(dataList.size()-1).isDown == isDown){
            return;
        }

        byte[] by = get(args);
        DataSend dataSend = new DataSend();
        dataSend.isDown = isDown;
        dataSend.bytes = by;
        dataList.add(dataSend);
        stopBo = 0;
    }

    /**
     * Peeks at the head without removing it; the autoSend loop removes it once its window ends.
     */
    public static synchronized  DataSend sendOut(){
        if(dataList.size()==0){
            return null;
        }
        return dataList.get(0);
    }

    public static synchronized  void remov(){
        dataList.clear();
        Bun.get().stopDataSend();
        stopBo = 1;
    }



    /**
     * Each call starts another endless thread, so it should be called once. For each head packet,
     * the loop starts it on first sight, then stops and dequeues it after its window so the next
     * head can start.
     */
    public static void autoSend(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true){
                    DataSend dataSend = sendOut();
                    if(dataSend==null){
                        continue;
                    }
                    if(stopBo==1){
                        continue;
                    }
                    // A startTime of 0 marks a packet that hasn't started, so the loop starts each
                    // packet only once even though it revisits it.
                    if(dataSend.startTime==0L) {
                        dataSend.startTime = System.currentTimeMillis();

                        BlueSendData blueSendData = new BlueSendData.Builder()
                                .setPost(haveDuan)   //设置ADV
                                .setData(dataSend .bytes)
                                .build();

                        Bun.get().startDataSendExtDiyNoFan(blueSendData);
                    }

                    int windowSteps = 3;
                    if(dataSend.isDown==1){
                        windowSteps = 2;
                    }
                    long nowTime = System.currentTimeMillis();
                    // The window is windowSteps × 80 ms: 240 ms by default and 160 ms when isDown
                    // is 1.
                    if(nowTime - dataSend.startTime > windowSteps*80){  // 停止发送 然后删除 下轮
                        Bun.get().stopDataSend();
                        Lag.i("数据: 下一个"+dataSend.startTime+" d:"+dataSend.isDown);
                        synchronized (BlueSend.class) {
                            // DataSend keeps Object.equals, so remove matches by identity and does
                            // nothing if remov has already cleared the list.
                            dataList.remove(dataSend);
                        }
                    }


                }


            }
        }).start();

    }





    private static byte fanzhuan(byte num){
        int out1 = (num&0xaa)>>1 | (num&0x55)<<1;  // 二位一翻
        int out2 = (out1&0xcc)>>2 | ((out1&0x33)<<2);   //四位一翻
        int out3 = (out2&0xf0)>>4 | ((out2&0xf)<<4);
        return (byte) out3;
    }


}
