/*
 * Maps each caller type to a fixed integer code: 0 for ANY, 1 to 28 for the predefined types and
 * 200 to 255 for the user range. fromInt turns a code back into its constant.
 */
package com.ibm.zapm.utility.data;

import java.util.Arrays;

/**
 * AN ENUM THAT ENUMERATES WHAT THE BACKEND CALLER TYPES ARE.
 *
 */
public enum CallerType {
    ANY(0),

    //  THE PREDEFINED CALLER TYPES
    GPS(1),
    ARM(2),
    WSA(3),
    CTG(4),
    MQ(5),
    SOA(6),
    WR(7),
    CICS(8),
    IMS(9),
    WMB(10),
    DB2(11),
    COM(12),
    IMSCONNECT(13),
    TUXEDO(14),
    OPM(15),
    DOTNET(16),
    CAT(17),
    WRM(18),
    IIS(19),
    DP(20),
    SOAP(21),
    IIOP(22),
    JMS(23),
    IMSSGW(24),
    ZCONN(25),
    UIIGNORE(26),
    MQBRIDGE(27),
    PLEX(28),

    //  THEN THE USER-ALLOCATED RANGE
    USER_200(200),
    USER_201(201),
    USER_202(202),
    USER_203(203),
    USER_204(204),
    USER_205(205),
    USER_206(206),
    USER_207(207),
    USER_208(208),
    USER_209(209),
    USER_210(210),
    USER_211(211),
    USER_212(212),
    USER_213(213),
    USER_214(214),
    USER_215(215),
    USER_216(216),
    USER_217(217),
    USER_218(218),
    USER_219(219),
    USER_220(220),
    USER_221(221),
    USER_222(222),
    USER_223(223),
    USER_224(224),
    USER_225(225),
    USER_226(226),
    USER_227(227),
    USER_228(228),
    USER_229(229),
    USER_230(230),
    USER_231(231),
    USER_232(232),
    USER_233(233),
    USER_234(234),
    USER_235(235),
    USER_236(236),
    USER_237(237),
    USER_238(238),
    USER_239(239),
    USER_240(240),
    USER_241(241),
    USER_242(242),
    USER_243(243),
    USER_244(244),
    USER_245(245),
    USER_246(246),
    USER_247(247),
    USER_248(248),
    USER_249(249),
    USER_250(250),
    USER_251(251),
    USER_252(252),
    USER_253(253),
    USER_254(254),
    USER_255(255);

    private final int type;

    CallerType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Scans all constants for a matching code. A code with no constant, such as 100 or 256, makes
     * Optional.get throw NoSuchElementException.
     */
    public static CallerType fromInt(int value) {
        return Arrays.stream(CallerType.values())
                .filter(callerType -> callerType.type == value)
                .findFirst()
                .get();
    }
}
