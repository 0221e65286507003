package com.mibelor.multiaid.support;

/** App-wide state holder kept by MainActivity; it carries no fields yet. */
public class GlobalState {
}
