package com.ta.utdid2.util.common;

 class Tools$1
 {
    public Tools$1() {
    }
}
