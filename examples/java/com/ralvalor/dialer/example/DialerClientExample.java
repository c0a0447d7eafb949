/*
 * Command-line client that builds a DialerClient from the host and port arguments, looks up every
 * later argument as a mobile, and prints each mobile with a readable return-code name and the
 * whole result. A bad argument count exits with 2 and a failed init with 1. Shutdown runs only
 * after every lookup.
 */
package com.ralvalor.dialer.example;

import com.ralvalor.dialer.client.DialerClient;
import com.ralvalor.dialer.common.Constants;
import com.ralvalor.dialer.common.RetCode;
import com.ralvalor.thrift.datatype.ResLong;

/**
 * Looks up each mobile given on the command line: DialerClientExample host port mobile...
 */
public class DialerClientExample {

    public static void main(String[] args) {
        if (args.length < 3) {
            System.err.println("usage: DialerClientExample host port mobile...");
            System.exit(2);
        }
        // Integer.parseInt throws on a non-numeric port, which ends main before any connection is
        // made.
        DialerClient client = new DialerClient(args[0], Integer.parseInt(args[1]));
        if (!client.init(Constants.LOG_INDEX_INIT)) {
            System.err.println("DialerClient init failed");
            System.exit(1);
        }
        for (int i = 2; i < args.length; i++) {
            // The argument position i is the log index, so each lookup's log lines can be matched
            // to its argument.
            ResLong res = client.getUserIdByMobile(i, "DialerClientExample", args[i], null);
            // Codes other than the three named ones are printed as their number.
            String code = res.res == RetCode.SUCCESS ? "SUCCESS"
                    : res.res == RetCode.NO_CONTENT ? "NO_CONTENT"
                    : res.res == RetCode.INNER_ERROR ? "INNER_ERROR" : String.valueOf(res.res);
            System.out.println(args[i] + " " + code + " " + res);
        }
        client.shutdown(Constants.LOG_INDEX_INIT);
    }
}
