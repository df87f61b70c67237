package ph.prinetix.shipmanpro;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 0x7f080001;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_ShipManPro = 0x7f09000a;

        private style() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f020050;
        public static int ic_notification = 0x7f020051;
        public static int logo_mark = 0x7f020052;
        public static int vintex_seal = 0x7f020060;
        public static int hero_home = 0x7f020015;
        public static int hero_login = 0x7f020016;
        public static int ic_fa_anchor_solid = 0x7f02001d;
        public static int ic_fa_bell_regular = 0x7f02001e;
        public static int ic_fa_bell_solid = 0x7f02001f;
        public static int ic_fa_book_regular = 0x7f020020;
        public static int ic_fa_building_columns_regular = 0x7f020021;
        public static int ic_fa_calendar_check_regular = 0x7f020022;
        public static int ic_fa_calendar_days_regular = 0x7f020023;
        public static int ic_fa_chart_gantt_regular = 0x7f020024;
        public static int ic_fa_chevron_left_solid = 0x7f020025;
        public static int ic_fa_circle_check_solid = 0x7f020026;
        public static int ic_fa_circle_exclamation_solid = 0x7f020027;
        public static int ic_fa_clock_regular = 0x7f020028;
        public static int ic_fa_envelope_regular = 0x7f020029;
        public static int ic_fa_eye_regular = 0x7f02002a;
        public static int ic_fa_eye_slash_regular = 0x7f02002b;
        public static int ic_fa_file_certificate_regular = 0x7f02002c;
        public static int ic_fa_file_contract_regular = 0x7f02002d;
        public static int ic_fa_file_lines_regular = 0x7f02002e;
        public static int ic_fa_file_lines_solid = 0x7f02002f;
        public static int ic_fa_file_pdf_regular = 0x7f020030;
        public static int ic_fa_house_regular = 0x7f020031;
        public static int ic_fa_house_solid = 0x7f020032;
        public static int ic_fa_id_card_regular = 0x7f020033;
        public static int ic_fa_location_dot_regular = 0x7f020034;
        public static int ic_fa_lock_regular = 0x7f020035;
        public static int ic_fa_magnifying_glass_regular = 0x7f020036;
        public static int ic_fa_magnifying_glass_solid = 0x7f020037;
        public static int ic_fa_mobile_regular = 0x7f020038;
        public static int ic_fa_paper_plane_regular = 0x7f020039;
        public static int ic_fa_paper_plane_solid = 0x7f02003a;
        public static int ic_fa_passport_regular = 0x7f02003b;
        public static int ic_fa_pen_regular = 0x7f02003c;
        public static int ic_fa_phone_regular = 0x7f02003d;
        public static int ic_fa_plus_solid = 0x7f02003e;
        public static int ic_fa_right_from_bracket_regular = 0x7f02003f;
        public static int ic_fa_share_nodes_regular = 0x7f020040;
        public static int ic_fa_shield_check_solid = 0x7f020041;
        public static int ic_fa_ship_regular = 0x7f020042;
        public static int ic_fa_ship_solid = 0x7f020043;
        public static int ic_fa_star_regular = 0x7f020044;
        public static int ic_fa_star_solid = 0x7f020045;
        public static int ic_fa_trash_regular = 0x7f020046;
        public static int ic_fa_triangle_exclamation_solid = 0x7f020047;
        public static int ic_fa_user_group_regular = 0x7f020048;
        public static int ic_fa_user_regular = 0x7f020049;
        public static int ic_fa_user_solid = 0x7f02004a;
        public static int ic_fa_users_regular = 0x7f02004b;
        public static int ic_fa_users_solid = 0x7f02004c;
        public static int ic_fa_wallet_regular = 0x7f02004d;
        public static int ic_fa_wallet_solid = 0x7f02004e;
        public static int ic_fa_xmark_solid = 0x7f02004f;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f060000;
        public static int ic_launcher_round = 0x7f060002;
        public static int ic_launcher_foreground = 0x7f060001;

        private mipmap() {
        }
    }

    public static final class xml {
        public static int file_paths = 0x7f0b0000;
        public static int network_security_config = 0x7f0b0001;

        private xml() {
        }
    }
}
