package com.cydelor.challenge.userprofile.fragment;

/**
 * The chat partner's profile over the chat screen.
 */
public class ChatPageProfileFragment extends MatcherProfileFragment {

    public ChatPageProfileFragment() {
    }
}
