package com.caldara.tapwrench;

/**
 * Shows the module's configured feed page, its URL, as WebActivity shows a page.
 */
public class TwitterActivity extends WebActivity {
}
