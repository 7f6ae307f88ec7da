/*
 * Checks whether an identity card number of 15 or 18 characters is well formed, returning a
 * success Ret or a failure Ret that carries a message. checkIdentityCard checks the length, cuts
 * the birth date out of the number, and has isIntegerForCheckingBirthday parse the year, month and
 * day into a map. It then checks the year prefix, the month and day ranges, the days allowed in
 * each month including leap years, and that the birth date is not after today. Only for 18
 * characters does doVerify compute the expected last character from the first 17, which must
 * match. The first failed check decides the returned message.
 */
package com.dormelio.pub.tools;

import com.dormelio.api.pub.Ret;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class Idtool {

    /**
     * 检查身份证号码是否正确
     * @param identityCard_No  身份证号码
     * @return 校验结果，失败时包含错误的描述
     */
    public static Ret checkIdentityCard(String identityCard_No ){
        // Holds the birth date as a yyyymmdd integer. Integer order matches date order for this
        // layout, so it can be compared directly with ls_today_i at the end.
        int ls_date_i = 0;  //用输入的身份证号生成出生日期
        HashMap<String,Integer> birthdayMap = new HashMap();//生日数据
        int ls_today_i = 0; //登记日期赋值
        //当前日期格式为 yyyymmdd，如：2007-01-05,当前日期为"20070105",便于比较
        String ls_today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        try {
            ls_today_i = Integer.parseInt(ls_today);
        } catch (Exception ex) {
            return Ret.getFailureRet("系统提示:出现系统错误[1]，校验失败！");
        }

        int ll_identity_no_len = identityCard_No.length();//身份证号码长度
        /**
         * 如果输入的身份证号码为空或者身份证号码的位数不足,则不通过,此字段不能为空
         */
        if (identityCard_No.equals("") || identityCard_No == null) {
            return Ret.getFailureRet("系统提示:身份证号码不能为空！");
        }
        // Any length other than 15 or 18 stops here, which keeps every substring call below within
        // range: the 18-character branch reads up to index 14 and the 15-character branch up to
        // index 12.
        if (ll_identity_no_len != 15 && ll_identity_no_len !=18) {
            return Ret.getFailureRet("系统提示:身份证号码位数不正确,"
                    +"请检查输入情况！");
        }

        String ls_year;
        String ls_month;
        String ls_day;
        // A 15-character number stores only a two-digit year at positions 6 and 7, and it is
        // always read as 19xx, so the year-prefix check below never rejects it.
        if(ll_identity_no_len == 15){//15位的状况
            ls_year = identityCard_No.substring(6,8);
            ls_month = identityCard_No.substring(8,10);
            ls_day = identityCard_No.substring(10,12);
            ls_year="19"+ls_year;
            String ls_date=ls_year+ls_month+ls_day;
            try {
                // A non-digit anywhere in the eight date characters fails this parse first, giving
                // error [2] or [3] before the separate part parsing runs.
                ls_date_i = Integer.parseInt(ls_date);//日期格式为yyyymmdd.
            } catch (Exception ex) {
                return Ret.getFailureRet("系统提示:出现系统错误[2]，校验失败！");
            }
            birthdayMap = isIntegerForCheckingBirthday(ls_year,ls_month,ls_day);//判断生日是否合法
            if(birthdayMap==null)
                return Ret.getFailureRet("系统提示:生日格式错误，校验失败！");
        }else{//18位状况
            ls_year = identityCard_No.substring(6,10);
            ls_month = identityCard_No.substring(10,12);
            ls_day = identityCard_No.substring(12,14);
            String ls_date=ls_year+ls_month+ls_day;
            try {
                ls_date_i = Integer.parseInt(ls_date);//日期格式为yyyymmdd.
            } catch (Exception ex) {
                return Ret.getFailureRet("系统提示:出现系统错误[3]，校验失败！");
            }
            birthdayMap = isIntegerForCheckingBirthday(ls_year,ls_month,ls_day);//判断生日是否合法
            if(birthdayMap==null)
                return Ret.getFailureRet("系统提示:生日格式错误，校验失败！");
        }
        /**
         * 身份证的出生年份应该是在(19)或(20)开头的数字.
         */
        if (!ls_year.substring(0,2).equals("19") && !ls_year.substring(0,2).equals("20")) {
            return Ret.getFailureRet("系统提示:身份证号码中的出生年份不正确, "
                    +"请您重新输入！");
        }
        
        /**
         * 如果月份小于等于0或月份大于12则,抛出此字段值不合乎逻辑.
         */
        if (birthdayMap.get("m") <= 0) {
            return Ret.getFailureRet("系统提示:身份证号码中的出生月份不能小于01, "
                    +"请您重新输入！");
        }
        if (birthdayMap.get("m") > 12) {
            return Ret.getFailureRet("系统提示:身份证号码中的出生月份不能大于12, "
                    +"请您重新输入！");
        }
        if (birthdayMap.get("d") <= 0) {
            return Ret.getFailureRet("系统提示:身份证号码的出生日小于01, "
                    +"请您重新输入！");
        }
        if (birthdayMap.get("d") > 31) {
            return Ret.getFailureRet("系统提示:身份证号码的出生日大于31, "
                    +"请您重新输入！");
        }
        //根据不同的月份判断日期是否正确，每月的最大日期解析
        if (ls_month.equals("01")||
                    ls_month.equals("03")||
                    ls_month.equals("05")||
                    ls_month.equals("07")||
                    ls_month.equals("08")||
                    ls_month.equals("10")||
                    ls_month.equals("12")){
              //1、3、5、7、8、10、12月的31日
                if (birthdayMap.get("d") > 31) {
                    return Ret.getFailureRet("系统提示："
                                +"身份证号码的出生日大于31, 请您重新输入 ！");
                }
        }else if (ls_month.equals("04")||
                    ls_month.equals("06")||
                    ls_month.equals("05")||
                    ls_month.equals("09")||
                    ls_month.equals("11")){
              //4、6、9、11月没有31日
                if (birthdayMap.get("d") > 30) {
                    return Ret.getFailureRet("系统提示：身份证号码的出生日大于30（本月无31日）, "
                            +"请您重新输入 ！");
                }
        }else if (ls_month.equals("02")){
              //闰年二月份
                int ll_year = birthdayMap.get("y");
                // Leap-year rule: divisible by 4 and not by 100, or divisible by 400. For 1900,
                // 1900 % 100 == 0 and 1900 % 400 == 300, so February allows only 28 days; for
                // 2000, 2000 % 400 == 0, so the 29th passes.
                if((( ll_year % 4 == 0)&&(ll_year % 100 != 0))
                        || (ll_year % 400 == 0)){
                    if(birthdayMap.get("d") > 29)
                        return Ret.getFailureRet("系统提示：闰年的二月份没有"+ls_day
                                +"日，请重新输入出生日期 ！");
                } else{
                      //平年二月份
                    if(birthdayMap.get("d") > 28)
                        return Ret.getFailureRet("系统提示：平年的二月份没有"+ls_day
                                    +"日，请重新输入出生日期 ！");
                  }
        }

        /* 如果按规定校验出生日期正确，但是出生日期晚于登记日期则表示不合理 */

        if (ls_date_i > ls_today_i)  {
            return Ret.getFailureRet("系统提示：身份证号码的出生日期小于登记日期,不合理请您重新输入 ！");
        };        

        /**
         * 15位的统一跳过,进行最后一位对照校验码位数的检查,因为15位的身份证号没有此最后一位的验证位.
         */
        // 位数为18位的进行最后一位【验证位】的校验
        if (ll_identity_no_len == 18 ) {
            // The last character is compared as text with doVerify's result, which is a digit or
            // an uppercase 'X', so a lowercase 'x' in the last position fails.
            String theInputedVerifyCode = identityCard_No.substring(identityCard_No.length()-1, identityCard_No.length());//取得输入的身份证号码的最后一位验证号
            String theRightVerifyCode = String.valueOf(doVerify(identityCard_No));//用于校验的验证号
            if(!theInputedVerifyCode.equals(theRightVerifyCode))
                return Ret.getFailureRet("系统提示：最后一位校验位数字不正确！");
        }
        return Ret.getSuccessRet();
    }

    /**
     * 判断生日是否有效
     * @param year 四位数年份
     * @param month 月份
     * @param day   日
     * @return 返回年，月，日对照表，如果为null,表示解析失败
     */
    private static HashMap<String,Integer> isIntegerForCheckingBirthday(String year, String month, String day)    {
        // After the first failed parse, isContinue skips the remaining parses, so at most one
        // dialog appears and the method returns null instead of a partial map.
        boolean isContinue=true;

        int year_i=0;
        int month_i=0;
        int day_i=0;
        if(isContinue)try {
              year_i = Integer.parseInt(year);//把String转换成Int数字
        }catch (Exception ex) {
              // The message dialog has a null parent and blocks until the user closes it, so this
              // path needs a display and waits for the user.
              JOptionPane.showMessageDialog(null,"系统提示:身份证号码中的出生年部分不正确！");
              isContinue=false;
        }
        if(isContinue)try {
              month_i = Integer.parseInt(month);//把String转换成Int数字
        }catch (Exception ex) {
              JOptionPane.showMessageDialog(null,"系统提示:身份证号码中的出生月部分不正确！");
              isContinue=false;
        }

        if(isContinue)try {
              day_i = Integer.parseInt(day);//把String转换成Int数字
        }catch (Exception ex) {
              JOptionPane.showMessageDialog(null,"系统提示:身份证号码中的出生日部分不正确！");
              isContinue=false;
        }
        HashMap<String,Integer> birthdayMap=null;
        if(isContinue){
            birthdayMap=new HashMap();
            birthdayMap.put("y", year_i);
            birthdayMap.put("m", month_i);
            birthdayMap.put("d", day_i);
        }
        return birthdayMap;
     }

    /**
     * 返回校验位数字
     * @param id 18位身份证号，按前17位计算
     * @return 校验位字符
     */
    private static char doVerify(String id) {

        // Multiplies the numeric value of each of the first 17 characters by its weight in iW and
        // sums the results. The sum modulo 11 picks the check character from szVerCode. For
        // example, a sum of 253 gives 253 % 11 = 0, which selects '1', and a sum of 2 selects 'X'.
        char[] pszSrc = id.toCharArray();
        int iS = 0;
        int[] iW = new int[] { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10,
                5, 8, 4, 2 };
        char[] szVerCode = new char[] { '1', '0', 'X', '9', '8', '7', '6',
                '5', '4', '3', '2' };
       for (int i = 0; i < 17; i++) {
           iS += (int) (pszSrc[i] - '0') * iW[i];
       }
       // Adding 11 before the second modulo keeps the index within 0 to 10 even when the sum is
       // negative, as happens when a character sorts below '0'.
       int iY = ((iS % 11) + 11) % 11;
       return szVerCode[iY];
   }    
    
}
