/*
 * Supplies fixed data to LicenseKey2 through its KeyBase interface: a table of 32 strings, a
 * 32-entry index map, two integer constants and a product name string. Each getter returns a
 * constant or one of the two static arrays. The class therefore keeps no per-instance state, and
 * any instance gives the same answers.
 */
package com.zalbenix.text;

import com.zalbenix.jlk.LicenseKey2;

/**
* Key table for the license.
*/
public class KeyTable implements LicenseKey2.KeyBase {
    /**
     * Thirty-two rows, indexed 0 to 31. The class itself reads none of them; getAlphabets hands
     * out the whole array.
     */
    private static final String[] keyTable = {
        "xtG^}iClEn7XBIe%h4@{AZ3sD1Nmg8w2QVjFcfMzv59OK]dLPU&u6yq#$rSYpabR",
        "Q|uf%iVId^@mk![38t5w40S#MYs6D7oHchJ9vEWKO]R&jprqGgT$Laey2CnxZb}{",
        "&RQT7WnOUBY}ptrdKcgMIXA2D0z3m]619#%|v{LuGSHha$^jZePfw[!NCJx85by4",
        "sFJM%k&1bIrz2Gpfx0cQeDXnC8PZ#ouH}BTyvi{RmY^SVE[KjO4]qla!gw67d|$5",
        "ukrIEfBNZs8eQ|gMwmh5Yiy#UF3ac7L%Dtd4pR[6VP1bWG}@Ao$C9SlOn]K&J0qH",
        "!mIXabZ6kDe9TtFoq]h&j|d%{@$5[nARCO}^M10S2fENlPx3Hy7gis#VvKB84prc",
        "!%b3uJ{qy8cL[D9^pN6}el5ZSHvAxVg2k#KmjQWn|]&zIiBChTtf$XU1OsGF@a7Y",
        "N6ijwLUqy%7#!T9x{lz^k$bgVBXt4CpmAoEh2W3I|O&Da5cF@JRQuY[]rsnZv8H}",
        "0n@z]HM&Jv$REQqUZ^lj84{Kx6om!VfiNXbPd2%G7hY5t[1FL3g|AD}CTa9BepOW",
        "6BTQ52PEa#UFR!pY$9^8%4mg7nJjlDk]HZ|&W1dGizXwx@LVA{CS}NcfIh[s3rOt",
        "F7^yX@JCR&MQUYbEmGtOB32xL!6i%zl|pHc8}vWVg]k4N[$K{rZneTIsP0SwjD5#",
        "|3k^NAH{vKbyQDg]f9wGP7&mh5!Iu2nToxSJirOa}zlVWqd%XL4$UBRC@0Y#MEF6",
        "Xn8j}Ld2[6SD5A0U1i4esR&!@a|g#YwtmuI^z9h7CqfBoTJbQ$3HlMkOpWKNrEyG",
        "#2tB0!4TxD&JeXF$PYQ@63fhyzcwgsE8G5Z]NmA1r}LpMRiICK7VkquW^%lUjbvH",
        "o6Q9hUlKq]C3u154jtemv0OPd$VJ|ir#%nwyXLkDSbM^RTINY}GgzFH!Z2sW@&7A",
        "PsJtjo#{84ObqFnDKNa@^9VLYpG%}[z6vZXgMICeh|1Q27iuT&fw5!xlkR0yWESA",
        "cH$TrG3z2p[e&{ZCq6hEaX%y]#0@VW8IsSJbD^N}gMmkixvA!7jdBt5nKPO1wf|U",
        "DXPtrU$pc2&zd^q9]KS#T}LfZ78EM%y!3YhbimIGuaQ0Ws{gj6VnH4v[O1C5kJwB",
        "%sDa9x8Uz}Qj#14gp0Gt@WcFVZNM!5fh&KyBwTmdCEbP[OIiq$uS6k^oH2|{lnv7",
        "B%K5OVhA|Lp3t#IunG4zDy{XU7Cb@qaFcHNom$MEr8lvfe1k!S]P}gdTJ[^R0Yi9",
        "$Wm%aHtzTMrxONGZjdcC&|S9{k3X[sADEpfRyQ1@#q]V0o6uv^Yn8biBF!LKwU7e",
        "#5cyWOP9eRfh%7[}giNAmdVwn$^lYtsLuGz|j6ETD4HbMqr0pQa2xKo!]JSvUXFZ",
        "@W9^4UjHaTvOQsdBLkhleyc{X&G]CzV}PE|I78t2b$q16fYpx!u#NR50DKAmZ3[i",
        "rSLoOI69%k&bT7xp$vz!q2{MCKgfm0H[|XjN8dGtyPlQhWVaDiUs@FnBEAu}4Rwc",
        "sgjZJ!3B|C}VU@WtD&2OuPN8eo9IHQrm6YpbRS[TF%L1qdvc^K#w5yXxniMG4]Ea",
        "UZ^VGlcahdf9{ku![$0vo2r@#SQpWN1MLA7qnE4xsKH|bijYRy85geJF]zBIX3&t",
        "VF8IHd$s%Na|k}i3AXJujEmGL#hY[{6WopKUZQq&fgBDP5w@vr]Me4b!SCytc1nl",
        "Zn7RXHYAWS0!Cfg2t%Nw$6KvsV^pl8B5F4&e]a9|#DhUy1z}qobruxckTi@mM[Ld",
        "K[EZiHoX]1}hFVz&xrJ@g4{jyUTCd6WLmtISBkq50$2^9lw#R3cvQ|A!a7puGfPO",
        "ECHdOBb@$&23XwjeMYcnl4DLVTUA^}tPfI6#hxQpG9R[okZ7qrzvmKNui]8{g5ya",
        "zqSTK4lLx60[a!5dR32]Jy8cnbv|}YEGorOjF{HiMDBA%Ipe7&sNuQkC@$mU1#Wh",
        "m!RWI]CE2k4yzdLcQn^DM$|thbrxv9H7lqK5#gfZuYVFws%T8&[XNA@61B}iopaG"};
    /**
     * Holds each number from 0 to 31 exactly once. Every entry is therefore a valid row index into
     * keyTable, and every row is named by exactly one entry.
     */
    private static final int[] keyOrder = {25, 5, 28, 22, 10, 17, 18, 8,
                                           4, 12, 2, 19, 23, 21, 13, 14, 31, 1,
                                           9, 11, 3, 6, 30, 16, 27, 20, 29, 26,
                                           15, 0, 24, 7};

    /**
     * Returns the static keyTable array itself, the same instance on every call.
     */
    public String[] getAlphabets() {
        return keyTable;
    }

    /**
     * A fixed constant, not computed from the table at run time.
     */
    public int getChecksum() {
        return 173421;
    }

    /**
     * A fixed constant, independent of the table and the index map.
     */
    public int getShift() {
        return 52;
    }

    /**
     * Returns the static keyOrder array itself, the same instance on every call.
     */
    public int[] getIndexMap() {
        return keyOrder;
    }

    /**
     * Returns a fixed string literal; nothing derives it from the other data.
     */
    public String getProductName() {
        return "OC&J-OVej-0Q7U-3uzT-dGlY-WM5t-MtZo-!zuE";
    }
}
