/*
 * Three public string fields; any numeric comparison with them needs parsing first.
 */
package com.evtavex.gamehz.bean;

public class Tixianrate {
        public String rate;
        public String maxMoney;
        public String minMoney;
}
