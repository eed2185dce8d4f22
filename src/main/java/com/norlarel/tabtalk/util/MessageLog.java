package com.norlarel.tabtalk.util;

public final class MessageLog
{
}
