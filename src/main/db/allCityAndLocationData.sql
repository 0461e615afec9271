-- The bundled city list. The City table is exactly the one Room 2.6.1 makes for CityListModel;
-- user_version 1, so that NightClockDatabase's MIGRATION_1_2 adds the Events table.
CREATE TABLE IF NOT EXISTS `City` (`id` INTEGER NOT NULL, `cityName` TEXT NOT NULL, `cityLat` TEXT NOT NULL, `cityLong` TEXT NOT NULL, `countryName` TEXT NOT NULL, `timeZone` TEXT NOT NULL, PRIMARY KEY(`id`));
INSERT INTO `City` VALUES
(1, 'London', '51.5074', '-0.1278', 'United Kingdom', 'Europe/London'),
(2, 'Paris', '48.8566', '2.3522', 'France', 'Europe/Paris'),
(3, 'Berlin', '52.5200', '13.4050', 'Germany', 'Europe/Berlin'),
(4, 'Madrid', '40.4168', '-3.7038', 'Spain', 'Europe/Madrid'),
(5, 'Rome', '41.9028', '12.4964', 'Italy', 'Europe/Rome'),
(6, 'Moscow', '55.7558', '37.6173', 'Russia', 'Europe/Moscow'),
(7, 'Istanbul', '41.0082', '28.9784', 'Turkey', 'Europe/Istanbul'),
(8, 'Cairo', '30.0444', '31.2357', 'Egypt', 'Africa/Cairo'),
(9, 'Nairobi', '-1.2921', '36.8219', 'Kenya', 'Africa/Nairobi'),
(10, 'Lagos', '6.5244', '3.3792', 'Nigeria', 'Africa/Lagos'),
(11, 'Johannesburg', '-26.2041', '28.0473', 'South Africa', 'Africa/Johannesburg'),
(12, 'Dubai', '25.2048', '55.2708', 'United Arab Emirates', 'Asia/Dubai'),
(13, 'Mumbai', '19.0760', '72.8777', 'India', 'Asia/Kolkata'),
(14, 'Kathmandu', '27.7172', '85.3240', 'Nepal', 'Asia/Kathmandu'),
(15, 'Bangkok', '13.7563', '100.5018', 'Thailand', 'Asia/Bangkok'),
(16, 'Singapore', '1.3521', '103.8198', 'Singapore', 'Asia/Singapore'),
(17, 'Hong Kong', '22.3193', '114.1694', 'China', 'Asia/Hong_Kong'),
(18, 'Tokyo', '35.6762', '139.6503', 'Japan', 'Asia/Tokyo'),
(19, 'Seoul', '37.5665', '126.9780', 'South Korea', 'Asia/Seoul'),
(20, 'Sydney', '-33.8688', '151.2093', 'Australia', 'Australia/Sydney'),
(21, 'Auckland', '-36.8485', '174.7633', 'New Zealand', 'Pacific/Auckland'),
(22, 'Honolulu', '21.3069', '-157.8583', 'United States', 'Pacific/Honolulu'),
(23, 'Los Angeles', '34.0522', '-118.2437', 'United States', 'America/Los_Angeles'),
(24, 'Chicago', '41.8781', '-87.6298', 'United States', 'America/Chicago'),
(25, 'New York', '40.7128', '-74.0060', 'United States', 'America/New_York'),
(26, 'Mexico City', '19.4326', '-99.1332', 'Mexico', 'America/Mexico_City'),
(27, 'Sao Paulo', '-23.5505', '-46.6333', 'Brazil', 'America/Sao_Paulo'),
(28, 'Buenos Aires', '-34.6037', '-58.3816', 'Argentina', 'America/Argentina/Buenos_Aires');
PRAGMA user_version = 1;
