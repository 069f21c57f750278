/*
 * Keeps fixed tables of interface strings, one per language tag, each keyed by the integer ids 1
 * to 14, and returns one string by tag and id. init must run before getString, because init
 * creates the map that getString reads. getString first normalizes the tag with getLanguage, which
 * falls back to zh-tw5 for any tag it does not list, then looks up the id.
 */
package com.talsaren.android.utils;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import java.util.HashMap;

public class TalsaRenLanguageUtil {
	private static final String TAG = "TalsaRenLanagueUtil";
	/**
	 * Stays null until init runs. Calling init again replaces it with freshly built tables.
	 */
	private static HashMap<String, SparseArray<String>> sLanguageMap;
	
	public static void init(){
		sLanguageMap = new HashMap<String,SparseArray<String> > ();
		SparseArray<String> stringMap = new SparseArray<String>();
		// Each table fills the same ids 1 to 14, so any listed tag can serve every id.
		stringMap.put(1, "Xác Định đóng trang nạp?");
		stringMap.put(2, "Xác Định");
		stringMap.put(3, "Hủy Bỏ");
		stringMap.put(4, "Xác định rời khỏi?");
		stringMap.put(5,  "OkamiCenter nhắc nhở");
		stringMap.put(6, "Số liệu thất bại, thử lại!");
		stringMap.put(7, "Chia xẻ thành công!");
		stringMap.put(8, "Rời khỏi");
		stringMap.put(9, "Xác nhận rời khỏi?");
		stringMap.put(10, "Có");
		stringMap.put(11, "Không");
		stringMap.put(12, "Chia sẻ thất bại");
		stringMap.put(13, "Khác tài khoản đăng nhập");
		stringMap.put(14, "Xác nhận xóa");
		sLanguageMap.put("zh-tw5", stringMap);
		// stringMap is not recreated here, so "zh-tw5" and "zh-tw2" point to one SparseArray, and
		// these puts rewrite the same values into it.
		stringMap.put(1, "Xác Định đóng trang nạp?");
		stringMap.put(2, "Xác Định");
		stringMap.put(3, "Hủy Bỏ");
		stringMap.put(4, "Xác định rời khỏi?");
		stringMap.put(5,  "OkamiCenter nhắc nhở");
		stringMap.put(6, "Số liệu thất bại, thử lại!");
		stringMap.put(7, "Chia xẻ thành công!");
		stringMap.put(8, "Rời khỏi");
		stringMap.put(9, "Xác nhận rời khỏi?");
		stringMap.put(10, "Có");
		stringMap.put(11, "Không");
		stringMap.put(12, "Chia sẻ thất bại");
		stringMap.put(13, "Khác tài khoản đăng nhập");
		stringMap.put(14, "Xác nhận xóa");
		// getLanguage does not accept "zh-tw2", so lookups with that tag fall back to zh-tw5. Both
		// keys hold the same object anyway.
		sLanguageMap.put("zh-tw2", stringMap);
		// A new SparseArray is made before each later language, so the tables from here on are not
		// shared; without it, later puts would overwrite earlier languages.
		stringMap = new SparseArray<String>();
		stringMap.put(1, "您Xác Định要关闭充值页面吗?");
		stringMap.put(2, "Xác Định");
		stringMap.put(3, "Hủy Bỏ");
		stringMap.put(4,  "您Xác Định要Rời khỏi吗?");
		stringMap.put(5, "OkamiCenter nhắc nhở");
		stringMap.put(6,"获取商品数据失败,稍后再试!");
		stringMap.put(7, "Chia xẻ thành công!");
		stringMap.put(8, "Rời khỏi");
		stringMap.put(9, "Xác nhận rời khỏi?");
		stringMap.put(10, "Có");
		stringMap.put(11, "Không");
		stringMap.put(12, "Chia xẻ thất bại");
		stringMap.put(13, "Khác tài khoản đăng nhập");
		stringMap.put(14, "CóKhông删除");
		sLanguageMap.put("zh-cn", stringMap);
		stringMap = new SparseArray<String>();
		stringMap.put(1, "您Xác Định要关闭充值页面吗?");
		stringMap.put(2, "Xác Định");
		stringMap.put(3, "Hủy Bỏ");
		stringMap.put(4,  "您Xác Định要Rời khỏi吗?");
		stringMap.put(5, "OkamiCenter nhắc nhở");
		stringMap.put(6,"获取商品数据失败,稍后再试!");
		stringMap.put(7, "Chia xẻ thành công!");
		stringMap.put(8, "Rời khỏi");
		stringMap.put(9, "Xác nhận rời khỏi?");
		stringMap.put(10, "Có");
		stringMap.put(11, "Không");
		stringMap.put(12, "Chia xẻ thất bại");
		stringMap.put(13, "Khác tài khoản đăng nhập");
		stringMap.put(14, "CóKhông删除");
		sLanguageMap.put("zh-sg", stringMap);
		stringMap = new SparseArray<String>();
		stringMap.put(1, "Bạn có chắc bạn muốn đóng trang nạp tiền?");
		stringMap.put(2, "xác định");
		stringMap.put(3,"hủy bỏ");
		stringMap.put(4,  "Bạn có chắc bạn muốn bỏ thuốc lá?");
		stringMap.put(5, "Mẹo");
		stringMap.put(6, "Được dữ liệu sản phẩm thất bại, hãy thử lại sau!");
		stringMap.put(7, "Chia sẻ thành công!");
		stringMap.put(8, "bỏ");
		stringMap.put(9, "Cho dù để thoát khỏi?");
		stringMap.put(10, "được");
		stringMap.put(11, "không");
		stringMap.put(12, "chia sẻ thất bại");
		stringMap.put(13, "Đăng nhập tài khoản khác");
		stringMap.put(14, "xóa");
		sLanguageMap.put("vi", stringMap);
		stringMap = new SparseArray<String>();
		stringMap.put(1, "คุณแน่ใจว่าคุณต้องการที่จะปิดหน้าเติม?");
		stringMap.put(2, "กำหนด");
		stringMap.put(3,"ยกเลิก");
		stringMap.put(4,  "คุณแน่ใจว่าคุณต้องการที่จะเลิก");
		stringMap.put(5, "เคล็ดลับ");
		stringMap.put(6, "ได้รับข้อมูลผลิตภัณฑ์ที่ล้มเหลวให้ลองอีกครั้งในภายหลัง");
		stringMap.put(7, "แบ่งปันความสำเร็จ");
		stringMap.put(8, "เลิก");
		stringMap.put(9, "ไม่ว่าจะออกจาก?");
		stringMap.put(10, "เป็น");
		stringMap.put(11, "ไม่");
		stringMap.put(12, "แบ่งปันล้มเหลว");
		stringMap.put(13, "เข้าสู่ระบบบัญชีอื่น ๆ");
		stringMap.put(14, "ลบ？");
		sLanguageMap.put("th", stringMap);
		stringMap = new SparseArray<String>();
		stringMap.put(1, "충전페이지에서 나가시겠습니까?");
		stringMap.put(2, "확인");
		stringMap.put(3, "취소");
		stringMap.put(4, "게임 종료하시겠습니까?");
		stringMap.put(5,  "알림");
		stringMap.put(6, "잠시후 시도해 주세요.");
		stringMap.put(7, "공유 성공!");
		stringMap.put(8, "종료");
		stringMap.put(9, "게임 종료하시겠습니까?");
		stringMap.put(10, "확인");
		stringMap.put(11, "취소");
		stringMap.put(12, "공유 실패하였습니다.");
		stringMap.put(13, "다른 계정으로 로그인");
		stringMap.put(14, "삭제");
		sLanguageMap.put("ko-kr", stringMap);
		stringMap = new SparseArray<String>();
		stringMap.put(1, "Close the purchase page?");
		stringMap.put(2, "Okay");
		stringMap.put(3, "Cancel");
		stringMap.put(4, "Close the page?");
		stringMap.put(5,  "Notice");
		stringMap.put(6, "Get product data failed, try again later!");
		stringMap.put(7, "Sharing success!");
		stringMap.put(8, "Quit");
		stringMap.put(9, "Whether to exit?");
		stringMap.put(10, "YES");
		stringMap.put(11,"NO");
		stringMap.put(12, "Sharing failed!");
		stringMap.put(13, "other account login");
		stringMap.put(14, "Whether to delete?");
		sLanguageMap.put("en", stringMap);
		
	}
	
	private static String getLanguage(String language){
		Log.i(TAG,"language = "+language );
		// Used for null, an unlisted tag, or a different case or region. For example, "EN" and
		// "en-us" both resolve to zh-tw5.
		String languageDefalut="zh-tw5";
           // The match is exact and case-sensitive against seven tags. Calling equals on the
           // constants keeps a null language from throwing.
           if(("zh-tw5".equals(language)) || ("zh-cn".equals(language)) ||("ko-kr".equals(language))||("zh-sg".equals(language))||("vi".equals(language))||("th".equals(language))||("en".equals(language))){
				languageDefalut = language;
			}
			return languageDefalut;
		
	}

	public static String getString(Context ctx,String lanague,int id){
		String locale = getLanguage(lanague);
		// get(id, "") returns an empty string for any id outside 1 to 14, such as 0 or 15. If init
		// has not run, sLanguageMap is null and this throws NullPointerException.
		return sLanguageMap.get(locale).get(id,"" );
		
	}
	
}
