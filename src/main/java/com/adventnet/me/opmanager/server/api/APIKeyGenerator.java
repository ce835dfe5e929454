package com.adventnet.me.opmanager.server.api;

import com.adventnet.management.transaction.ConnectionPool;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Gives each user an API key (table APIKeys).
 */
public class APIKeyGenerator
{
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The user's stored key, or, when the user has none or it has expired, a new random key stored
     * for the user. expiry is the time (epoch ms) the new key expires; -1 never.
     */
    public String checkAndGenerateApiKey(long userId, long expiry) throws SQLException
    {
        Connection con = ConnectionPool.getInstance().getConnection();
        PreparedStatement stmt = con.prepareStatement("SELECT APIKEY, EXPIRY FROM APIKeys WHERE USERID = ?");
        try
        {
            stmt.setLong(1, userId);
            ResultSet rs = stmt.executeQuery();
            if(rs.next())
            {
                String key = rs.getString(1);
                long keyExpiry = rs.getLong(2);
                if(key != null && (keyExpiry == -1 || keyExpiry > System.currentTimeMillis()))
                {
                    return key;
                }
            }
        }
        finally
        {
            stmt.close();
        }

        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuffer key = new StringBuffer();
        for(int i = 0; i < bytes.length; i++)
        {
            key.append(String.format("%02x", bytes[i] & 0xff));
        }
        stmt = con.prepareStatement("INSERT INTO APIKeys (USERID, APIKEY, EXPIRY) VALUES (?, ?, ?) ON CONFLICT (USERID) DO UPDATE SET APIKEY = EXCLUDED.APIKEY, EXPIRY = EXCLUDED.EXPIRY");
        try
        {
            stmt.setLong(1, userId);
            stmt.setString(2, key.toString());
            stmt.setLong(3, expiry);
            stmt.executeUpdate();
        }
        finally
        {
            stmt.close();
        }
        return key.toString();
    }
}
