package com.mibelor.multiaid.support;

import androidx.fragment.app.Fragment;

/** The page of one news-stream channel. */
public class JrttChannelFragment extends Fragment {
}
