package Leo;

/**
 * The game's fixed texts. Every method returns a constant: some are read by static initializers.
 * AlertBox tests messages with startsWith(xincho()) (loading view) and startsWith(dangDangNhap())
 * (no buttons), so no other text may start with either.
 */
public final class GameString {

	// Currency and units
	public static String xu() { return " xu"; }
	public static String luong() { return " lượng"; }
	public static String cai() { return "cái"; }
	public static String gia() { return "Giá"; }
	public static String tien() { return "Tiền"; }
	public static String cap() { return "Cấp"; }
	public static String thoiGian() { return "Thời gian"; }
	public static String method_620() { return "Hạn sử dụng"; }
	public static String method_472() { return "Hạn sử dụng (ngày)"; }
	public static String slotNull() { return "Ô trống:"; }

	// Waiting and connection
	public static String xincho() { return "Xin chờ..."; }
	public static String dangDangNhap() { return "Đang đăng nhập..."; }
	public static String dangKetNoi() { return "Đang kết nối..."; }
	public static String connectFailText() { return "Không thể kết nối tới máy chủ. Vui lòng thử lại sau."; }
	public static String matKetNoi() { return "Mất kết nối với máy chủ."; }
	public static String buyWaiting() { return "Đang mua, vui lòng chờ..."; }
	public static String starting() { return "Đang bắt đầu trận đấu..."; }
	public static String roiChien() { return "Đang rời trận đấu..."; }
	public static String method_536() { return "Đang chọn bản đồ..."; }
	public static String method_547() { return "Đang tải danh sách biệt đội..."; }
	public static String method_548() { return "Đang tải lại danh sách..."; }
	public static String method_549() { return "Đang tải trang tiếp theo..."; }
	public static String method_499() { return "Đang xử lý yêu cầu..."; }
	public static String method_543() { return "Đang tìm người chơi..."; }
	public static String method_546() { return "Đang xóa..."; }

	// Main menus
	public static String batDau() { return "CHƠI"; }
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
	public static String muaTrangBi() { return "TRANG BỊ"; }
	public static String doDacBiet() { return "ĐỒ ĐẶC BIỆT"; }

	// Login and register
	public static String username() { return "Tài khoản"; }
	public static String password() { return "Mật khẩu"; }
	public static String nhapLai() { return "Nhập lại"; }
	public static String nho() { return "Nhớ"; }
	public static String method_639() { return "Đăng nhập"; }
	public static String method_638() { return "Đăng ký"; }
	public static String method_584() { return "Bạn chưa nhập tên tài khoản."; }
	public static String method_588() { return "Bạn chưa nhập mật khẩu."; }
	public static String method_587() { return "Hãy nhập tên tài khoản muốn đăng ký."; }
	public static String method_586() { return "Hãy nhập mật khẩu muốn đăng ký."; }
	public static String method_585() { return "Mật khẩu nhập lại không khớp."; }

	// Change password
	public static String method_581() { return "Mật khẩu cũ"; }
	public static String method_582() { return "Mật khẩu mới"; }
	public static String method_577() { return "Mật khẩu cũ không được để trống."; }
	public static String method_578() { return "Mật khẩu mới không được để trống."; }
	public static String method_579() { return "Hãy nhập lại mật khẩu mới."; }
	public static String method_580() { return "Mật khẩu mới nhập lại không khớp."; }

	// Area and waiting room
	public static String khuVuc() { return "Khu vực"; }
	public static String phong() { return "Phòng"; }
	public static String phongLo() { return "Phòng"; }
	public static String chu() { return "Chủ phòng"; }
	public static String sanSang() { return "Sẵn sàng"; }
	public static String method_524() { return "Hủy sẵn sàng"; }
	public static String batDauLo() { return "Bắt đầu"; }
	public static String doiPhe() { return "Đổi phe"; }
	public static String ketBan() { return "Kết bạn"; }
	public static String banBeLo() { return "Bạn bè"; }
	public static String tinNhanLo() { return "Tin nhắn"; }
	public static String timNgChoi() { return "Tìm người"; }
	public static String moiChoi() { return "Mời chơi"; }
	public static String method_534() { return "Cài đặt phòng"; }
	public static String datTien() { return "Đặt cược"; }
	public static String datMK() { return "Đặt mật khẩu"; }
	public static String datSoNg() { return "Số người"; }
	public static String datTenChien() { return "Đặt tên phòng"; }
	public static String method_535() { return "Chọn"; }
	public static String method_572() { return "Nhập số xu cược"; }
	public static String datTienErr() { return "Tiền cược không được vượt quá số xu bạn có: "; }
	public static String sanSangErr1() { return "Bạn không đủ xu để chơi phòng này."; }
	public static String startError1() { return "Bạn không đủ xu để bắt đầu."; }
	public static String method_532() { return "Hãy hủy sẵn sàng trước khi rời phòng."; }
	public static String method_569() { return "Đã đặt tên phòng."; }
	public static String method_570() { return "Đã đặt mật khẩu phòng."; }
	public static String method_526() { return "Gửi yêu cầu"; }
	public static String method_528() { return "Vật phẩm này đã hết."; }
	public static String method_530() { return "Bạn chỉ được chọn tối đa "; }
	public static String method_529() { return " vật phẩm loại này."; }
	public static String method_531() { return "Ô vật phẩm này không dùng được."; }

	// Fight
	public static String tiepTuc() { return "Tiếp tục"; }
	public static String dungItem() { return "Dùng vật phẩm"; }
	public static String method_488() { return "Vật phẩm đặc biệt"; }
	public static String method_659() { return "Ẩn/hiện biểu tượng"; }
	public static String boLuot() { return "Bỏ lượt"; }
	public static String method_491() { return "Thoát"; }
	public static String method_540() { return "Bạn đã bị hạ. Rời trận đấu?"; }
	public static String thoatRa() { return "Bạn có muốn thoát ra không?"; }
	public static String method_568() { return "Kéo màn hình để xem bản đồ"; }
	public static String method_493() { return "CHIẾN THẮNG"; }
	public static String method_494() { return "THẤT BẠI"; }
	public static String method_523() { return "HÒA"; }
	public static String method_660() { return " vật thể"; }
	public static String ltap1() { return "Chào mừng bạn đến với phần luyện tập!"; }
	public static String ltap2() { return "Hãy dùng nút trái, phải để di chuyển nhân vật."; }
	public static String ltap3() { return "Tốt lắm! Giờ hãy điều chỉnh góc bắn."; }
	public static String method_626() { return "Giữ nút bắn để tích lực, lực càng lớn đạn bay càng xa."; }
	public static String method_627() { return "Hãy để ý hướng và sức gió trước khi bắn."; }
	public static String method_628() { return "Bây giờ hãy bắn hạ đối thủ."; }
	public static String method_629() { return "Bạn đã hoàn thành phần luyện tập!"; }

	// Shop, equipment and chest
	public static String method_469() { return "Mua bằng xu"; }
	public static String method_468() { return "Mua bằng lượng"; }
	public static String buyByXu() { return "Mua bằng xu"; }
	public static String buyByLuong() { return "Mua bằng lượng"; }
	public static String confirmBuy() { return "Bạn có muốn mua không? Bạn đang có "; }
	public static String notEnoughMoney() { return "Bạn không đủ tiền."; }
	public static String chon() { return "Chọn"; }
	public static String method_565() { return "Gửi"; }
	public static String method_661() { return "Chọn số lượng"; }
	public static String method_662() { return "Cần đạt cấp "; }
	public static String method_663() { return " để dùng trang bị này."; }
	public static String method_664() { return "Bạn có muốn lưu thay đổi không?"; }
	public static String method_649() { return "Sử dụng"; }
	public static String method_473() { return "Trang bị VIP."; }
	public static String method_474() { return "Máu"; }
	public static String method_475() { return "Sức mạnh"; }
	public static String method_476() { return "Phòng thủ"; }
	public static String method_477() { return "May mắn"; }
	public static String method_478() { return "Đồng đội"; }
	public static String method_482() { return "Máu"; }
	public static String method_483() { return "Sức mạnh"; }
	public static String method_484() { return "Phòng thủ"; }
	public static String method_485() { return "May mắn"; }
	public static String method_486() { return "Đồng đội"; }
	public static String method_517() { return "Bạn có chắc chắn không?"; }

	// Characters
	public static String soDan() { return "Số đạn"; }
	public static String satThuong() { return "Sát thương"; }
	public static String msGio() { return "Lệch gió"; }

	// Clan
	public static String method_465() { return "Thành viên"; }
	public static String nganSach() { return "Ngân sách"; }
	public static String ngayThanhLap() { return "Ngày thành lập"; }
	public static String doiTruong() { return "Đội trưởng"; }
	public static String chiTiet() { return "Chi tiết"; }
	public static String noTeamItem() { return "Biệt đội chưa có vật phẩm."; }
	public static String nhapXuGop() { return "Nhập số xu muốn góp"; }
	public static String nhapLuongGop() { return "Nhập số lượng muốn góp"; }

	// Friends and messages
	public static String nhanTin() { return "Nhắn tin"; }
	public static String sendTo() { return "Nhắn tin cho "; }
	public static String sendMssOk() { return "Đã gửi tin nhắn."; }
	public static String sendMssErr1() { return "Bạn vừa gửi tin nhắn, hãy chờ một lát."; }
	public static String method_544() { return "Nhập tên người chơi"; }
	public static String method_545() { return "Tên phải có ít nhất 4 ký tự."; }
	public static String method_590() { return "Đã gửi lời mời."; }
	public static String method_500() { return "Đã tìm thấy"; }
	public static String method_501() { return "- đang gửi yêu cầu..."; }
	public static String method_502() { return "Không tìm thấy người chơi này."; }
	public static String method_564() { return "Danh sách người chơi"; }

	// Server results
	public static String method_511() { return "Thực hiện thành công."; }
	public static String method_510() { return "Không thực hiện được yêu cầu."; }
	public static String method_509() { return "Có lỗi xảy ra, vui lòng thử lại."; }
	public static String method_507() { return "Yêu cầu đã được chấp nhận."; }
	public static String method_506() { return "Yêu cầu không thành công."; }
	public static String biKick() { return "Bạn đã bị mời ra khỏi phòng."; }

	// Billing and links
	public static String method_503() { return "Đã gửi tin nhắn SMS."; }
	public static String sendSMSFail() { return "Gửi tin nhắn SMS không thành công."; }
	public static String method_504() { return "Giao dịch không được thực hiện."; }
	public static String method_521() { return "Bạn có muốn thoát trò chơi khi mở liên kết không?"; }
	public static String method_553() { return "NẠP TIỀN"; }
	public static String method_498() { return "Số seri"; }
	public static String method_497() { return "Mã thẻ"; }
	public static String method_496() { return "Bạn chưa nhập số seri."; }
	public static String method_495() { return "Bạn chưa nhập mã thẻ."; }
	public static String method_650() { return "Nhận thưởng"; }
	public static String method_652() { return "Bạn chưa có biệt đội. Mở trang web để tham gia?"; }
}
