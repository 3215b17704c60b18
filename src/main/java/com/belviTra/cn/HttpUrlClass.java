/*
 * Builds the HTTP endpoint strings that the app's activities send requests to and load files from,
 * all from one host name chosen when the class is loaded. Most endpoints append a path to the
 * shared prefix LOCALHttPADDRESS on port 8081. The two download prefixes use port 8088 and expect
 * a file name to be appended. Callers read the fields directly, as BoundPasswordActivity does with
 * SETPASSWORD and BigImageViewActivity does with FILEDOWNLOADGAOQING.
 */
package com.belviTra.cn;

public class HttpUrlClass {
	
	/**
	 * Read once, when the class is first loaded, and every field below is concatenated from it at
	 * that moment, so assigning HOST later changes none of them.
	 */
	public static String HOST = System.getProperty("backend.host", "203.0.113.10");//服务器地址，可由系统属性 backend.host 设置

	/**
	 * The prefix is the http scheme, then HOST, port 8081 and the context path /dashixiongTrans/a,
	 * and each endpoint below only appends its own path to it.
	 */
	public static String LOCALHttPADDRESS= "http://" + HOST + ":8081/dashixiongTrans/a";//外网

	public static String GETMESSAGE = LOCALHttPADDRESS + "/dashixiong/message/sendMessage";

	public static String REGIST = LOCALHttPADDRESS + "/dashixiong/register/save";//注册功能

	public static String THIRDLOGINANDLOGIN = LOCALHttPADDRESS + "/dashixiong/login";//第三方绑定与登录功能

	public static String RESERTPASSWORD = LOCALHttPADDRESS + "/dashixiong/register/resetPassword";//忘记密码功能

	public static String UPDAtEPASSWORD = LOCALHttPADDRESS + "/dashixiong/revisePassword";//修改密码功能

	public static String BOUNDPHONENUMBER = LOCALHttPADDRESS + "/dashixiong/binding";//用户关联手机号码功能
	
	public static String SETPASSWORD = LOCALHttPADDRESS + "/dashixiong/savePhonePassword";//第三方登录设置密码

	public static String GETADVERTISEMENTLIST = LOCALHttPADDRESS + "/dashixiong/ad/dashixiongPlaceAd/list";//首页广告栏列表

	public static String GETSHOUYELIST = LOCALHttPADDRESS + "/dashixiong/orders/dashixiongOrders/list";//首页List列表

	public static String XUQIUXIANGQING = LOCALHttPADDRESS + "/dashixiong/orders/dashixiongOrders/get";//首页获取需求详情

	public static String SUBMITXUXIU = LOCALHttPADDRESS + "/dashixiong/orders/dashixiongOrders/save";//提交需求

	public static String MYXUQIULISt = LOCALHttPADDRESS + "/dashixiong/orders/dashixiongOrders/releaseList";//我的需求列表

	public static String MYJIEDANLIST = LOCALHttPADDRESS + "/dashixiong/orders/dashixiongOrders/singleList";//我的接单列表
	
	public static String UPDATEXUQIUSTATE = LOCALHttPADDRESS + "/dashixiong/orders/dashixiongOrders/update";//更新需求状态

	public static String GETUSERINFORMATION = LOCALHttPADDRESS + "/dashixiong/user/dashixiongMainUser/get";//获取个人用户信息

	public static String WANSHANINFROMATION = LOCALHttPADDRESS + "/dashixiong/user/dashixiongMainUser/save";//完善用户信息

	public static String UPDATEINFORMATION = LOCALHttPADDRESS + "/dashixiong/user/dashixiongMainUser/update";//修改用户信息

	public static String MYACCOUNT = LOCALHttPADDRESS + "/dashixiong/account/dashixiongAccount/get";//我的账户

	public static String MYINPUTANDOUTPUTLIST = LOCALHttPADDRESS + "/dashixiong/account/dashixiongAccountRecord/list";//我的流水列表

	public static String TIXIANAPPLICATION = LOCALHttPADDRESS + "/dashixiong/account/dashixiongAccountApp/save";//提现申请

	public static String FANKUI = LOCALHttPADDRESS + "/dashixiong/feedback/dashixiongFeedback/save";//意见反馈
	
	public static String PINGLUNLIST = LOCALHttPADDRESS + "/dashixiong/orders/dashixiongOrdersComment/list";//评论列表
	
	public static String SAVEPINGLUN = LOCALHttPADDRESS + "/dashixiong/orders/dashixiongOrdersComment/save";//生成评论

	/**
	 * Spelled out in full rather than built from LOCALHttPADDRESS, yet it yields the same prefix,
	 * so any change to the host, port or context path must be made here as well.
	 */
	public static String FILEUPLOAD="http://" + HOST + ":8081/dashixiongTrans/a/dashixiong/FileUploadServlet";//文件上传
	
	/**
	 * Both download prefixes end with a slash and use port 8088, and callers append the stored
	 * file name, as BigImageViewActivity does with each entry of getImagesarr().
	 */
	public static String FILEDOWNLOAD="http://" + HOST + ":8088/docs/upload/";//文件低清晰度下载
	
	public static String FILEDOWNLOADGAOQING="http://" + HOST + ":8088/docs/images/";//文件高清晰度下载
	
	public static String YOUHUIJUANLIST=LOCALHttPADDRESS+"/dashixiong/coupon/dashixiongCouponRecord/list";//优惠券列表
	
	public static String CHONGZHIJIEKO=LOCALHttPADDRESS+"/dashixiong/account/dashixiongAccountRecord/getPayUrl";//充值
	
	public static String WXCHONGZHIJIEKO=LOCALHttPADDRESS+"/dashixiong/account/dashixiongAccountRecord/getWxPayUrl";//微信充值
	
	public static String GETUSERACCOUNTID=LOCALHttPADDRESS+"/dashixiong/user/dashixiongMainUser/getMainUser";//获取用户ID
	
	public static String CANCLEDINGDAN=LOCALHttPADDRESS+"/dashixiong/orders/dashixiongOrders/cancel";//取消订单
	
	public static String UPDATEPAKEAGE=LOCALHttPADDRESS+"/dashixiong/version/get";//版本更新
	
	public static String REPORT=LOCALHttPADDRESS+"/dashixiong/report/dashixiongReport/save";//提交举报
	
	public static String GONGYI=LOCALHttPADDRESS+"/dashixiong/commonweal/dashixiongCommonweal/list";//公益列表
}
