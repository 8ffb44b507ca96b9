/*
 * Serves a captcha image: each request draws four random digits over a pale background crossed by
 * short noise lines, sends it as JPEG, and stores the digits in the session under "validate".
 * Drawing writes the digits into the static sRand, so doGet draws and reads it inside one
 * class-level lock to keep requests from seeing each other's code.
 */
package com.cyveno.pub.base;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Random;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 全局验证码生成
 */
public class ValidateGenerate extends HttpServlet {

	private static final long serialVersionUID = 1L;
	public static String sRand = "";
	
    /**
     * 验证码颜色
     */
	private Color getRandColor(int fc, int bc) {
		Random random = new Random();
		if (fc > 255) {
			fc = 255;
		}
		if (bc > 255) {
			bc = 255;
		}
		// Each channel lands in [fc, bc), e.g. (200, 250) gives 200 to 249; bc must exceed fc
		// after capping, as Random.nextInt needs a positive bound.
		int r = fc + random.nextInt(bc - fc);
		int g = fc + random.nextInt(bc - fc);
		int b = fc + random.nextInt(bc - fc);
		return new Color(r, g, b);
	}

    /**
     * 生成验证码图片
     */
	private BufferedImage creatImage() {
        // Sets headless mode so image drawing works on a server without a display.
        System.setProperty("java.awt.headless", "true");
		int width = 60;
		int height = 20;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		Random random = new SecureRandom();
		//设置背景color
		g.setColor(getRandColor(200, 250));
		g.fillRect(0, 0, width, height);
		//设置字体
		g.setFont(new Font("Times New Roman", Font.PLAIN, 18));
		//设置干扰线
		g.setColor(getRandColor(160, 200));
		// Draws 155 lines, each from a random point to at most 11 pixels right and down.
		for (int i = 0; i < 155; i++) {
			int x = random.nextInt(width);
			int y = random.nextInt(height);
			int xl = random.nextInt(12);
			int yl = random.nextInt(12);
			g.drawLine(x, y, x + xl, y + yl);
		}
		sRand = "";
		// The digits sit at x = 6, 19, 32, 45 on baseline 16, each tinted with channels 20 to 129,
		// darker than the background.
		for (int i = 0; i < 4; i++) {
			String rand = String.valueOf(random.nextInt(10));
			sRand += rand;
			//设置字符颜色
			g.setColor(new Color(20 + random.nextInt(110),
					20 + random.nextInt(110),20 + random.nextInt(110)));
			// 将字符显示到图片中
			g.drawString(rand, 13 * i + 6, 16);
		}
		//释放画笔
		g.dispose();
		return image;
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {
			HttpSession nowSession = request.getSession(true);
			// This idle limit applies to the whole session, not only the stored code.
			nowSession.setMaxInactiveInterval(60);
			System.out.println("nowSession==" + nowSession);
			response.setContentType("image/jpeg");
			//图片输出流
			ServletOutputStream responseOutputStream = response.getOutputStream();
			JPEGImageEncoder jpegEncoder = JPEGCodec.createJPEGEncoder(responseOutputStream);
			BufferedImage image;
			String rand;
			synchronized (ValidateGenerate.class) {// sRand is shared by all requests: draw it and read it under one lock
				image = creatImage();
				rand = sRand;
			}
			jpegEncoder.encode(image);
			nowSession.setAttribute("validate", rand);
			responseOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		doGet(request, response);
	}
}
