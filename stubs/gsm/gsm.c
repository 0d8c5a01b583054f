/*
 * Stand-in for the GSM modem's native library "GSM" (no modem here), loaded by ModemLibrary through JNA.
 * LinkModem and CheckModem succeed, GetService answers a service-centre number, SendSMS appends each message to
 * the file that the environment variable GSM_SENT names (gsm-sent.txt when unset) as "servicecenter;dest;message",
 * NewMessageToWhere and CloseModem succeed. Received messages are files that the caller's message directory holds.
 */
#include <stdio.h>
#include <stdlib.h>

int LinkModem(int com) {
    return com >= 0;
}

int CheckModem(void) {
    return 1;
}

const char *GetService(void) {
    return "+8613800100500";
}

int SendSMS(const char *servicecenter, const char *dest, const char *message) {
    const char *name = getenv("GSM_SENT");
    FILE *f = fopen(name ? name : "gsm-sent.txt", "a");
    if (f == NULL)
        return 0;
    fprintf(f, "%s;%s;%s\n", servicecenter, dest, message);
    return fclose(f) == 0;
}

int NewMessageToWhere(int message) {
    return 1;
}

int CloseModem(void) {
    return 1;
}
