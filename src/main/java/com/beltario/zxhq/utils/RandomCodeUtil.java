/*
 * Builds random strings one character at a time. Each character is an uppercase letter, a
 * lowercase letter or a digit.
 */
package com.beltario.zxhq.utils;

public class RandomCodeUtil {
    /**
     * 获取长度为sum的混合字符串
     */
    public static String getRandomChar(int sum){
        String sRand = "";
        // A sum of zero or less skips the loop and returns an empty string.
        for(int i=0;i<sum;i++){                                          //从集合中选择字符组合1位或多位即为验证码
            String rand = getRandomChar();
            sRand = sRand.concat(rand);
        }
        return sRand;
    }

    public static String getRandomChar(){
        String randChar;
        // round(random*2) gives 0 below 0.25, 1 from 0.25 to 0.75, and 2 above that. Lowercase
        // letters therefore come up about half the time.
        switch((int)Math.round(Math.random()*2)){                  //Math.round(Math.random()*2)为获取0~2的随机数,并根据其值让其选择数字还是字母作为验证码
            // random*25+65 rounds to a value from 65 to 90, which is 'A' through 'Z'. 'A' and 'Z'
            // each come up half as often as the other letters.
            case 0:randChar = String.valueOf((char)Math.round(Math.random()*25+65));break;     //大写A-Z
            case 1:randChar = String.valueOf((char)Math.round(Math.random()*25+97));break;     //小写a-z
            default:randChar = String.valueOf(Math.round(Math.random() * 9));break;      //0-9
        }
        return randChar;
    }

}
