/*
 * Collects every fixed Vietnamese text the game shows, each behind a static method that callers
 * reach as GameString.name(). The texts are grouped by screen: currency and units, waiting
 * messages, menus, login, password change, waiting room, fight and training, shop and equipment,
 * characters, clan, friends, server results and billing. Several texts are fragments meant to be
 * joined with numbers or names, as their leading or trailing spaces show. Some methods return the
 * same text as another, so screens can keep separate names for one wording.
 */
package Leo;

/**
 * The game's fixed texts. Every method returns a constant: some are read by static initializers.
 * AlertBox tests messages with startsWith(xincho()) (loading view) and startsWith(dangDangNhap())
 * (no buttons), so no other text may start with either.
 */
public final class GameString {

	// Currency and units
	public static String xu() { return " xu"; }
	/**
	 * Starts with a space, like xu, so it can be appended straight after an amount.
	 */
	public static String luong() { return " lượng"; }
	/**
	 * A bare unit with no leading space, unlike xu and luong.
	 */
	public static String cai() { return "cái"; }
	public static String gia() { return "Giá"; }
	public static String tien() { return "Tiền"; }
	public static String cap() { return "Cấp"; }
	public static String thoiGian() { return "Thời gian"; }
	public static String expiry() { return "Hạn sử dụng"; }
	public static String expiryDays() { return "Hạn sử dụng (ngày)"; }
	/**
	 * Ends with a colon, so the count of empty slots can follow it.
	 */
	public static String slotNull() { return "Ô trống:"; }

	// Waiting and connection
	public static String xincho() { return "Xin chờ..."; }
	/**
	 * Because the check is a prefix test, any longer text beginning with these same words would
	 * also show without buttons.
	 */
	public static String dangDangNhap() { return "Đang đăng nhập..."; }
	/**
	 * Shares only its first word with dangDangNhap, so it does not match that prefix test.
	 */
	public static String dangKetNoi() { return "Đang kết nối..."; }
	public static String connectFailText() { return "Không thể kết nối tới máy chủ. Vui lòng thử lại sau."; }
	public static String matKetNoi() { return "Mất kết nối với máy chủ."; }
	/**
	 * Each of these ends with an ellipsis and reads as a progress note while a request is pending.
	 */
	public static String buyWaiting() { return "Đang mua, vui lòng chờ..."; }
	public static String starting() { return "Đang bắt đầu trận đấu..."; }
	public static String roiChien() { return "Đang rời trận đấu..."; }
	public static String choosingMap() { return "Đang chọn bản đồ..."; }
	public static String loadingClans() { return "Đang tải danh sách biệt đội..."; }
	public static String reloadingList() { return "Đang tải lại danh sách..."; }
	public static String loadingNextPage() { return "Đang tải trang tiếp theo..."; }
	public static String processing() { return "Đang xử lý yêu cầu..."; }
	public static String findingPlayer() { return "Đang tìm người chơi..."; }
	public static String deleting() { return "Đang xóa..."; }

	// Main menus
	public static String batDau() { return "CHƠI"; }
	/**
	 * The menu captions from here to doDacBiet are in capitals, unlike the sentence-case labels
	 * elsewhere.
	 */
	public static String cuaHang() { return "CỬA HÀNG"; }
	public static String suKien() { return "SỰ KIỆN"; }
	public static String napTien() { return "NẠP TIỀN"; }
	public static String bietDoi() { return "BIỆT ĐỘI"; }
	public static String xemInfo() { return "THÔNG TIN"; }
	public static String thoat() { return "THOÁT"; }
	public static String choiNgay() { return "CHƠI NGAY"; }
	public static String chonKV() { return "KHU VỰC"; }
	public static String chonNV() { return "NHÂN VẬT"; }
	public static String quaySo() { return "QUAY SỐ"; }
	public static String trangBi() { return "TRANG BỊ"; }
	public static String lTap() { return "LUYỆN TẬP"; }
	public static String trora() { return "TRỞ VỀ"; }
	public static String bangXH() { return "XẾP HẠNG"; }
	public static String banBe() { return "BẠN BÈ"; }
	public static String doiPass() { return "ĐỔI MẬT KHẨU"; }
	public static String tinNhan() { return "TIN NHẮN"; }
	public static String ngauNhien() { return "NGẪU NHIÊN"; }
	public static String dauBoss() { return "ĐÁNH BOSS"; }
	public static String muaVatPham() { return "VẬT PHẨM"; }
	/**
	 * Returns the same caption as trangBi.
	 */
	public static String muaTrangBi() { return "TRANG BỊ"; }
	public static String doDacBiet() { return "ĐỒ ĐẶC BIỆT"; }

	// Login and register
	public static String username() { return "Tài khoản"; }
	public static String password() { return "Mật khẩu"; }
	public static String nhapLai() { return "Nhập lại"; }
	public static String nho() { return "Nhớ"; }
	public static String login() { return "Đăng nhập"; }
	public static String register() { return "Đăng ký"; }
	public static String noUsername() { return "Bạn chưa nhập tên tài khoản."; }
	public static String noPassword() { return "Bạn chưa nhập mật khẩu."; }
	public static String enterNewUsername() { return "Hãy nhập tên tài khoản muốn đăng ký."; }
	public static String enterNewPassword() { return "Hãy nhập mật khẩu muốn đăng ký."; }
	public static String passwordMismatch() { return "Mật khẩu nhập lại không khớp."; }

	// Change password
	public static String oldPassword() { return "Mật khẩu cũ"; }
	public static String newPassword() { return "Mật khẩu mới"; }
	public static String oldPasswordEmpty() { return "Mật khẩu cũ không được để trống."; }
	public static String newPasswordEmpty() { return "Mật khẩu mới không được để trống."; }
	public static String retypeNewPassword() { return "Hãy nhập lại mật khẩu mới."; }
	public static String newPasswordMismatch() { return "Mật khẩu mới nhập lại không khớp."; }

	// Area and waiting room
	public static String khuVuc() { return "Khu vực"; }
	public static String phong() { return "Phòng"; }
	/**
	 * Returns the same text as phong.
	 */
	public static String phongLo() { return "Phòng"; }
	public static String chu() { return "Chủ phòng"; }
	public static String sanSang() { return "Sẵn sàng"; }
	public static String cancelReady() { return "Hủy sẵn sàng"; }
	public static String batDauLo() { return "Bắt đầu"; }
	public static String doiPhe() { return "Đổi phe"; }
	public static String ketBan() { return "Kết bạn"; }
	/**
	 * banBeLo and tinNhanLo give sentence-case labels, while banBe and tinNhan give the
	 * capitalised menu captions.
	 */
	public static String banBeLo() { return "Bạn bè"; }
	public static String tinNhanLo() { return "Tin nhắn"; }
	public static String timNgChoi() { return "Tìm người"; }
	public static String moiChoi() { return "Mời chơi"; }
	public static String roomSettings() { return "Cài đặt phòng"; }
	public static String datTien() { return "Đặt cược"; }
	public static String datMK() { return "Đặt mật khẩu"; }
	public static String datSoNg() { return "Số người"; }
	public static String datTenChien() { return "Đặt tên phòng"; }
	public static String select() { return "Chọn"; }
	public static String enterBet() { return "Nhập số xu cược"; }
	/**
	 * Ends with a colon and a space, so an amount can be appended after it.
	 */
	public static String datTienErr() { return "Tiền cược không được vượt quá số xu bạn có: "; }
	public static String sanSangErr1() { return "Bạn không đủ xu để chơi phòng này."; }
	public static String startError1() { return "Bạn không đủ xu để bắt đầu."; }
	public static String cancelReadyFirst() { return "Hãy hủy sẵn sàng trước khi rời phòng."; }
	public static String roomNameSet() { return "Đã đặt tên phòng."; }
	public static String roomPasswordSet() { return "Đã đặt mật khẩu phòng."; }
	public static String sendRequest() { return "Gửi yêu cầu"; }
	public static String itemUsedUp() { return "Vật phẩm này đã hết."; }
	/**
	 * itemLimitPrefix and itemLimitSuffix enclose a number: with 3 the message reads prefix + "3"
	 * + suffix.
	 */
	public static String itemLimitPrefix() { return "Bạn chỉ được chọn tối đa "; }
	public static String itemLimitSuffix() { return " vật phẩm loại này."; }
	public static String slotUnusable() { return "Ô vật phẩm này không dùng được."; }

	// Fight
	public static String tiepTuc() { return "Tiếp tục"; }
	public static String dungItem() { return "Dùng vật phẩm"; }
	public static String specialItem() { return "Vật phẩm đặc biệt"; }
	public static String toggleIcons() { return "Ẩn/hiện biểu tượng"; }
	public static String boLuot() { return "Bỏ lượt"; }
	public static String exitFight() { return "Thoát"; }
	public static String downLeaveFight() { return "Bạn đã bị hạ. Rời trận đấu?"; }
	public static String thoatRa() { return "Bạn có muốn thoát ra không?"; }
	public static String dragToSeeMap() { return "Kéo màn hình để xem bản đồ"; }
	public static String win() { return "CHIẾN THẮNG"; }
	public static String lose() { return "THẤT BẠI"; }
	/**
	 * win, lose and draw are written in capitals, like the menu captions.
	 */
	public static String draw() { return "HÒA"; }
	/**
	 * Starts with a space so it can follow a count directly.
	 */
	public static String objects() { return " vật thể"; }
	public static String ltap1() { return "Chào mừng bạn đến với phần luyện tập!"; }
	public static String ltap2() { return "Hãy dùng nút trái, phải để di chuyển nhân vật."; }
	public static String ltap3() { return "Tốt lắm! Giờ hãy điều chỉnh góc bắn."; }
	public static String ltap4() { return "Giữ nút bắn để tích lực, lực càng lớn đạn bay càng xa."; }
	public static String ltap5() { return "Hãy để ý hướng và sức gió trước khi bắn."; }
	public static String ltap6() { return "Bây giờ hãy bắn hạ đối thủ."; }
	public static String ltap7() { return "Bạn đã hoàn thành phần luyện tập!"; }

	// Shop, equipment and chest
	public static String buyXu() { return "Mua bằng xu"; }
	public static String buyLuong() { return "Mua bằng lượng"; }
	/**
	 * buyByXu returns the same text as buyXu, and buyByLuong the same as buyLuong.
	 */
	public static String buyByXu() { return "Mua bằng xu"; }
	public static String buyByLuong() { return "Mua bằng lượng"; }
	/**
	 * Ends with a space, so the current balance can be appended after it.
	 */
	public static String confirmBuy() { return "Bạn có muốn mua không? Bạn đang có "; }
	public static String notEnoughMoney() { return "Bạn không đủ tiền."; }
	public static String chon() { return "Chọn"; }
	public static String send() { return "Gửi"; }
	public static String chooseQuantity() { return "Chọn số lượng"; }
	/**
	 * The required level goes between prefix and suffix: level 10 gives prefix + "10" + suffix.
	 */
	public static String needLevelPrefix() { return "Cần đạt cấp "; }
	public static String needLevelSuffix() { return " để dùng trang bị này."; }
	public static String saveChanges() { return "Bạn có muốn lưu thay đổi không?"; }
	public static String use() { return "Sử dụng"; }
	public static String vipEquipment() { return "Trang bị VIP."; }
	public static String equipHp() { return "Máu"; }
	public static String equipStrength() { return "Sức mạnh"; }
	public static String equipDefense() { return "Phòng thủ"; }
	public static String equipLuck() { return "May mắn"; }
	public static String equipTeamwork() { return "Đồng đội"; }
	/**
	 * The equip and ability texts match one for one, in the same stat order in both lists.
	 */
	public static String abilityHp() { return "Máu"; }
	public static String abilityStrength() { return "Sức mạnh"; }
	public static String abilityDefense() { return "Phòng thủ"; }
	public static String abilityLuck() { return "May mắn"; }
	public static String abilityTeamwork() { return "Đồng đội"; }
	public static String areYouSure() { return "Bạn có chắc chắn không?"; }

	// Characters
	public static String soDan() { return "Số đạn"; }
	public static String satThuong() { return "Sát thương"; }
	public static String msGio() { return "Lệch gió"; }

	// Clan
	public static String members() { return "Thành viên"; }
	public static String nganSach() { return "Ngân sách"; }
	public static String ngayThanhLap() { return "Ngày thành lập"; }
	public static String doiTruong() { return "Đội trưởng"; }
	public static String chiTiet() { return "Chi tiết"; }
	public static String noTeamItem() { return "Biệt đội chưa có vật phẩm."; }
	public static String nhapXuGop() { return "Nhập số xu muốn góp"; }
	public static String nhapLuongGop() { return "Nhập số lượng muốn góp"; }

	// Friends and messages
	public static String nhanTin() { return "Nhắn tin"; }
	/**
	 * Ends with a space so the receiver's name can follow.
	 */
	public static String sendTo() { return "Nhắn tin cho "; }
	public static String sendMssOk() { return "Đã gửi tin nhắn."; }
	public static String sendMssErr1() { return "Bạn vừa gửi tin nhắn, hãy chờ một lát."; }
	public static String enterPlayerName() { return "Nhập tên người chơi"; }
	public static String nameTooShort() { return "Tên phải có ít nhất 4 ký tự."; }
	public static String invitationSent() { return "Đã gửi lời mời."; }
	public static String found() { return "Đã tìm thấy"; }
	/**
	 * Starts with a dash and a space, so it reads as a continuation of the text before it.
	 */
	public static String sendingRequest() { return "- đang gửi yêu cầu..."; }
	public static String playerNotFound() { return "Không tìm thấy người chơi này."; }
	public static String playerList() { return "Danh sách người chơi"; }

	// Server results
	public static String success() { return "Thực hiện thành công."; }
	public static String requestFailed() { return "Không thực hiện được yêu cầu."; }
	public static String errorTryAgain() { return "Có lỗi xảy ra, vui lòng thử lại."; }
	public static String requestAccepted() { return "Yêu cầu đã được chấp nhận."; }
	public static String requestUnsuccessful() { return "Yêu cầu không thành công."; }
	public static String biKick() { return "Bạn đã bị mời ra khỏi phòng."; }

	// Billing and links
	public static String smsSent() { return "Đã gửi tin nhắn SMS."; }
	public static String sendSMSFail() { return "Gửi tin nhắn SMS không thành công."; }
	public static String transactionNotDone() { return "Giao dịch không được thực hiện."; }
	public static String quitToOpenLink() { return "Bạn có muốn thoát trò chơi khi mở liên kết không?"; }
	/**
	 * Returns the same text as napTien.
	 */
	public static String topUpTitle() { return "NẠP TIỀN"; }
	public static String serial() { return "Số seri"; }
	public static String cardCode() { return "Mã thẻ"; }
	public static String noSerial() { return "Bạn chưa nhập số seri."; }
	public static String noCardCode() { return "Bạn chưa nhập mã thẻ."; }
	public static String claimReward() { return "Nhận thưởng"; }
	public static String noClanOpenWeb() { return "Bạn chưa có biệt đội. Mở trang web để tham gia?"; }
}
